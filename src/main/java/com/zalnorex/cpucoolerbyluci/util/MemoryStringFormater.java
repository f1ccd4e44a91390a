/*
 * Turns a byte count into a readable string in B, KB, MB or GB, dividing by powers of 1024 and
 * using the caller's decimal count except for GB.
 */
package com.zalnorex.cpucoolerbyluci.util;

public class MemoryStringFormater {

    public static String formatMemSize(
            long pMemSize, int pNumDig){

        float memsize;

        //Bytes
        if(1024 > pMemSize){
            // Negative sizes also land here, printed as whole bytes.
            return String.valueOf(pMemSize) + " B";
        }
        //KBytes
        else if(1024*1024 > pMemSize){
            memsize = (pMemSize / 1024f);
            // For example, 1536 bytes with pNumDig 1 gives "1.5 KB"; String.format uses the
            // default locale, so the decimal separator may vary.
            return String.format("%."+pNumDig+"f", memsize) + " KB";
        }
        //MBytes
        else if(1024*1024*1024 > pMemSize){
            memsize = (pMemSize / (1024f*1024f));
            return String.format("%."+pNumDig+"f", memsize) + " MB";
        }
        //GBytes, always with two decimals
        else{
            memsize = (pMemSize / (1024f*1024f*1024f));
            return String.format("%.2f", memsize) + " GB";
        }

    }
}
