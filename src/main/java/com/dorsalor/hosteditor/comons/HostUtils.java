/*
 * Reads and writes the hosts file as a shared static list of entry maps, one per non-empty line.
 * readHosts parses each line into an IP, a domain and an enabled flag; a leading '#' marks a line
 * as disabled. writeHosts turns the list back into lines, saves a copy on the SD card and then
 * pipes the same text through a root shell onto the system hosts file. Both methods work on
 * hostItems, which the activity's adapter also holds.
 */
package com.dorsalor.hosteditor.comons;

import android.util.Log;

import com.dorsalor.hosteditor.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HostUtils {
    public static final String HOST_PATH = "/etc/hosts";
    public static final String SD_CARD_PATH = "/sdcard/hosts";
    /**
     * A single list for the whole process; readHosts clears and refills it rather than creating a
     * new one, so any references held elsewhere stay valid.
     */
    public static List<HashMap<String,Object>> hostItems=new ArrayList<HashMap<String,Object>>();
    public static int id=0;
    public static boolean writeHosts(){
    	BufferedWriter bw=null;
    	StringBuffer sb=new StringBuffer();
    	try{
    		for(HashMap<String,Object> host:hostItems){
    			if(!(Boolean)host.get(HostConstrains.HOST_ENABLE)){
    				sb.append("#");
    			}
    			sb.append(host.get(HostConstrains.HOST_IP)).append(" ").append(host.get(HostConstrains.HOST_DOMAIN)).append("\n");
    		}
    		// The SD card copy is written first; if this throws, the method returns false before
    		// the root write is tried.
    		bw=new BufferedWriter(new FileWriter(new File(SD_CARD_PATH)));
    		bw.append(sb.toString());
    		bw.flush();
    	}catch(IOException e){
    		Log.e(HostUtils.class.toString(),"Can not write host file");
    		return false;
    	}finally{
    		if(bw!=null){
    			try{
    				bw.close();
    			}catch(IOException e){
    				Log.e(HostUtils.class.toString(),"ERROR on close BufferWriter writing host file");
    			}
    		}
    	}
    	boolean result=false;
    	try {  
           // write the host entries over the system hosts file as root
           String command = "mount -o remount rw /system; cat > " + HOST_PATH;
           Log.i("Command", "Command: " + command);  
           // Runs the remount and the redirect as root through su; the text written to the
           // process's stdin becomes the new hosts file.
           Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});  
           DataOutputStream os = new DataOutputStream(process.getOutputStream());  
           os.write(sb.toString().getBytes());  
           os.flush();  
           os.close();  
           // Waits for the shell to finish, so that exitValue can be read.
           process.waitFor(); 
           // Any nonzero exit code (root denied, cat failed) counts as failure.
           if(process.exitValue()!=0){
        	   	result= false;
           }else{
           		result= true;
           }
         } catch (Exception e) {  
            result= false;
         }  
    	return result;
    }
    public static List<HashMap<String,Object>> readHosts(){
    	// Clearing first means that a missing or unreadable file leaves an empty list and does not
    	// keep stale entries.
    	hostItems.clear();
    	File hostFile=new File(HOST_PATH);
    	BufferedReader br=null;
    	try{
			br=new BufferedReader(new FileReader(hostFile));
			String hostLine=br.readLine();
			HashMap<String,Object> map;
			boolean enable;
			String ip=null;
			String domain=null;
			while(hostLine!=null){
				if(hostLine.length()>0){
					// Only a '#' in the first column disables the line. Empty lines are skipped
					// above, so charAt(0) always exists.
					enable=hostLine.charAt(0)!='#';
					// Removes every '#' on the line, not only the leading one, before the line is
					// split.
					hostLine=hostLine.replaceAll("#","").trim();
					int breakIndex=hostLine.replace('\t',' ').indexOf(' ');
					int hostLineLength=hostLine.length();
					if(breakIndex>=0&&hostLineLength>breakIndex){
						ip=hostLine.substring(0,breakIndex).trim();
						domain=hostLine.substring(breakIndex,hostLineLength).trim();
					}else{
						// A line with no space or tab, such as "foo", becomes an entry with an
						// empty IP and the whole line as its domain.
						ip="";
						domain=hostLine;
					}
					map=new HashMap<String,Object>();
					map.put(HostConstrains.HOST_DOMAIN,domain);
					map.put(HostConstrains.HOST_IP, ip);
					map.put(HostConstrains.HOST_ENABLE,enable);
					if(enable){
						map.put(HostConstrains.HOST_IMG,R.drawable.checked);
					}else{
						map.put(HostConstrains.HOST_IMG,R.drawable.not_checked);
					}
					hostItems.add(map);
				}
				hostLine=br.readLine();
			}
		}catch(FileNotFoundException e){
			Log.e(HostUtils.class.toString(),"Can not find host file");
		}catch(IOException e){
			Log.e(HostUtils.class.toString(),"ERROR Reading host file");
		}finally{
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					Log.e(HostUtils.class.toString(),"ERROR on close Buffered Reader while reading host file");
				}
			}
		}
    	return hostItems;
    }
}
