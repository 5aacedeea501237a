/*
 * Reads a channel name from the installed APK by scanning its zip entries for a marker file under
 * META-INF. Returns an empty string when no entry matches or the archive cannot be read.
 */
package com.zm.importmall.auxiliary.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    /**
     * 获取渠道号 ，若获取失败则为空
     * @param context
     * @return
     */
    public static String getChannel(Context context){
        return readChannelName(context, "cztchannel");
    }
    
    /**
     * 得到渠道号
     * @param context
     * @param prefix
     * @return
     */
    private static String readChannelName(Context context, String prefix){
        String channelName = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try{
            // Only the first entry whose name starts with this key is used.
            String key = "META-INF/" + prefix;
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String entryName = entry.getName();
                if(entryName.startsWith(key)){
                    channelName = entryName;
                    break;
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            if(zipFile != null){
                try{
                    zipFile.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore, so an entry
        // "META-INF/cztchannel_abc_1" gives "abc_1". With no match the name stays "", which splits
        // into a single element, so "" is returned.
        String[] split = channelName.split("_");
        if(split != null && split.length >= 2){
            return channelName.substring(split[0].length() + 1);
        }else{
            return "";
        }
    }
}
