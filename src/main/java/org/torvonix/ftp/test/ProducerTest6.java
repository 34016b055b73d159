package org.torvonix.ftp.test;

import java.io.File;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;

/**
 * Test IPDR producer: reads a CapabilityFile and writes a series of control
 * files for each subscription group into a local directory.
 */

 public class ProducerTest6{

	 public static void main(String[] args) {

		 int[] logLevels = { Debug.INFO, Debug.DEBUG, Debug.ERROR };
			Debug.logLevel(logLevels);		
			
			
			String capabilityFileXML = null;
			if(args.length != 1){
				Debug.write(Debug.ERROR,"Wrong number of arguments. Specify the CapabilityFile URL.");
				// Wrong argument count ends the process with status 1.
				System.exit(1);
			}
			else{
				capabilityFileXML = args[0];
			}

				try{
					
				
				/*	Create a capability File object  from an XML file String as provided in the
				 *  command line
				 */ 
					CapabilityFile cap = new CapabilityFile(capabilityFileXML);
				
				/* Output the initialized CapabilityFile Object as an XML String */
					String capabilityXML = cap.toXML();
					
					Debug.write(Debug.INFO,"This is the generated XML file " + capabilityXML);
				
				
				/* Iterate through all groupIDs in the initialized CapabilityFile and print their
				 * configuration parameters
				 */
					String[]  groupID =cap.getGroupIDs();
					
					SubscriptionGroup subsGroup[] = new SubscriptionGroup[groupID.length];
				    for(int index = 0; index < subsGroup.length; index++){
				        subsGroup[index] = cap.getGroup(groupID[index]);
				        
						Debug.write(Debug.INFO,"Group ID " + subsGroup[index].getGroupID());
				        Debug.write(Debug.INFO,"Control File Directory " + subsGroup[index].getControlFileDirectory());
				        Debug.write(Debug.INFO,"ControlFile Prefix " + subsGroup[index].getControlFilePrefix());
				        Debug.write(Debug.INFO,"Control File Name Policy " + subsGroup[index].getControlFileNamePolicy());
				        Debug.write(Debug.INFO,"Control File suffix " + subsGroup[index].getControlFileSuffix());
				    }
			     
				/*  Iterate through the initialized CapabilityFile object to retrieve the RangeFile and 
				 *  initialize the RangeFile object
					   */

			        subsGroup = cap.getAllGroups();
			    	
			        for (int i=0; i<subsGroup.length; i++) {
			        	
			        	String rangeFileName = subsGroup[i].getRangeFileName();
			        		        	
						Debug.write(Debug.INFO,"Range file name " + rangeFileName);
				        
						// The group's configured local directory is replaced by ftptest/<groupID>,
						// relative to the working directory.
						subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());
						
						String controlFileDirectory = subsGroup[i].getControlFileLocalDirectory();
						
					     // No separator is inserted, so the range file name is joined directly to
					     // the local directory string.
					     String rangeFileLocation = controlFileDirectory + rangeFileName;					
					     String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
					     Debug.write(Debug.INFO,"Range file location " + rangeFileLocation + "  range file URL " + rangeFileURL);
						     
				         RangeFile range = new RangeFile(rangeFileLocation);
				      	
//				       Check that indeed the range file has some values			      
				         
				         Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());
				         
//				       here the policy should determine the name of the control file. 
//				       To simplify, throw 1001 files in each group into the local directory. 
//				       provide new file names at each run.
				         
				         String controlFileName;
				         long lastInt;

				     
				         int j = 0;
				         // j runs 0 through 1000 inclusive, giving 1001 files per group. Each file
				         // lists the same 100 document names, Voip-0.ctl through Voip-99.ctl.
				         while(j<=1000){
				             			
//				           get last sequence number
				           String last= range.getLastSequenceNbr();
				                // A null last number means none has been stored yet, and numbering
				                // then begins at 0 rather than at the range file's first sequence
				                // number. A non-numeric value makes parseLong throw
				                // NumberFormatException. The generic catch handles it, and every
				                // remaining group and file is skipped.
				                if(last != null){			                
				                     lastInt = Long.parseLong(last);
				                     lastInt = subsGroup[i].incrementSequence(lastInt);
				                }
				                else{				 
				                	lastInt=0;
				                }

				                controlFileName = subsGroup[i].getControlFileName(lastInt);
				     			            				               
								Debug.write(Debug.INFO,"Control file name " + controlFileName);
								
//				                add a sequence based on the control file policy.
				              
				               range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));					      	
				             
				               String controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;
				               	      	           
				          	  File controlFile = new File(controlFileLocation);
				          	        	 
				          	  // create the control file
				               if(!controlFile.exists()) {
				          	      controlFile.createNewFile();
				               }
				               else{
				                   // When the computed name already exists, the next number is
				                   // taken once. The second name is not tested, and
				                   // createNewFile's boolean result is ignored in both branches,
				                   // so an existing file is opened and rewritten.
				                   lastInt = subsGroup[i].incrementSequence(lastInt);
				                	   
				                   controlFileName = subsGroup[i].getControlFileName(lastInt);			                   
				               		range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));
				                	 
				               		controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;
				               	      	                             	           
				               		controlFile = new File(controlFileLocation);
				                   
				               		controlFile.createNewFile();
				                	   
				               }//enf of else 
				               			              	  
				               // 	For this control file, write to the file
				              	 
				               ControlFile control = new ControlFile(controlFileLocation);
				               
				               // writeStart must come before addDocName and writeEnd after it.
				               control.writeStart();
				               
				              int h = 0;
				              while( h < 100 ){				               
				            	 control.addDocName("c:/IPDR/Voip-"+h+".ctl");
				            	  h++;
				              }
				            
				      	      control.writeEnd();
				      	    
				      	      Debug.write(Debug.INFO,"Wrote to control file");
				         
				           // The counter is incremented only at the end of the body, so each pass
				           // yields exactly one control file.
				           j++;
				        }//end j <= 1000
			         
			        }//end of i
						      
				}catch (IPDRFTPException iex){
					
					Debug.write(Debug.ERROR,"This is an exception " + iex + "\n");
					
					Debug.write(Debug.ERROR,"Exception code " + iex.getExceptionCode());
					
					Debug.write(Debug.ERROR,"Exception message " + iex.getExceptionMsg(iex.getExceptionCode()));
					
					Debug.write(Debug.ERROR,"exception occurred " + iex.getException().getMessage() + "\n");  
					
					iex.printStackTrace();	
				}
			    catch(Exception e){				
					e.printStackTrace();			
					Debug.write(Debug.ERROR,"exception is " + e);					
				}
	
} //end of main 
	
}

//end of class
