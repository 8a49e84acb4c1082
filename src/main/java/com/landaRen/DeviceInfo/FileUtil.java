/*
 * Small helpers that read numbers and lines from text files such as procfs and sysfs entries. Each
 * public method catches its own exceptions, prints the stack trace, and returns 0 or null instead
 * of throwing, so callers treat 0 as unknown. readKeyedInt relies on parseFirstInt and parseIntAt
 * to pull a number out of a raw byte buffer, and readIntFile relies on readIntLine.
 */
package com.landaRen.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

class FileUtil {
    /**
     * Parses the stream's first line as a decimal int. An empty line gives 0. An empty stream
     * gives a null line, and the exception it causes is caught. A non-numeric or overflowing value
     * is caught in the same way, and all of these return 0. Closing the reader also closes the
     * passed stream.
     */
    public static int readIntLine(FileInputStream fileStream) {
        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new InputStreamReader(fileStream));
            String line = reader.readLine();
            
            if (line.isEmpty())
                return 0;
                
            int value = Integer.parseInt(line);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return 0;
    }
    
    // Finds a line starting with the key and returns the first number after it
    public static int readKeyedInt(String key, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                FileInputStream stream = new FileInputStream(file);
                
                try {
                    // Only the first 1024 bytes are taken, in a single read call, so a key on a
                    // later line is not seen.
                    byte[] buffer = new byte[1024];
                    int bytesRead = stream.read(buffer);
                    
                    for (int i = 0; i < bytesRead; i++) {
                        byte ch = buffer[i];
                        
                        // A line starts at byte 0 or at the byte after a newline, and the key is
                        // compared byte by byte from there.
                        if (ch == '\n' || i == 0) {
                            if (ch == '\n')
                                i++;
                            
                            int cursor = i;
                            while (cursor < bytesRead) {
                                if (buffer[cursor] != key.charAt(cursor - i))
                                    break;
                                    
                                // On a full match, the digit scan starts at the key's last byte.
                                // Example: the line MemTotal:  3891204 kB with key MemTotal yields
                                // 3891204.
                                if (cursor - i == key.length() - 1)
                                    return parseFirstInt(buffer, cursor);
                                    
                                cursor++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return 0;
    }
    
    /**
     * Scans forward to the first digit on the same line and parses the run of digits there;
     * reaching a newline first gives 0.
     */
    private static int parseFirstInt(byte[] data, int position) {
        while (position < data.length) {
            byte ch = data[position];
            
            if (ch == '\n')
                break;
                
            if (Character.isDigit(ch))
                return parseIntAt(data, position);
                
            position++;
        }
        
        return 0;
    }
    
    /**
     * Returns null if the file is missing, unreadable or empty, or if the read fails.
     */
    public static String readFirstLine(String filePath) {
        try {
            File file = new File(filePath);
            
            if (file.exists() && file.canRead()) {
                InputStream stream = null;
                
                try {
                    stream = new FileInputStream(file);
                    
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line = reader.readLine();
                    reader.close();
                    stream.close();
                    
                    return line;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null)
                        stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns 0 if the file is missing or unreadable, and for any value that readIntLine rejects.
     */
    public static int readIntFile(String filePath) {
        int value = 0;
        try {
            File file = new File(filePath);
            
            if (file.exists() && file.canRead()) {
                FileInputStream fileStream = new FileInputStream(file);
                
                try {
                    value = readIntLine(fileStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fileStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return value;
    }
    
    /**
     * Reads the run of digits starting at offset. A non-digit at offset gives an empty string and
     * 0. A run too large for int throws NumberFormatException, which is caught and gives 0.
     * Example: the bytes 42 kB from offset 0 give 42.
     */
    public static int parseIntAt(byte[] data, int offset) {
        if (data.length > 0 && offset < data.length) {
            int end = offset;
            
            try {
                while (end < data.length && Character.isDigit(data[end]))
                    end++;
                
                String numStr = new String(data, offset, end - offset);
                if (numStr.isEmpty())
                    return 0;
                    
                int result = Integer.parseInt(numStr);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return 0;
    }
}
