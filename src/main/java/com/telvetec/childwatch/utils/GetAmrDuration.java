/*
 * Estimates a recording's duration by counting its frames from byte offset 6 onward; the public
 * wrapper turns any IOException into a result of 0.
 */
package com.telvetec.childwatch.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GetAmrDuration {

    private static int getAmrDuration(File file) throws IOException {
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A failed read, including a seek that lands exactly on the file's end,
                    // replaces the starting -1 with a size-based estimate before the frame count
                    // is added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the frame's first byte index packedSize, and that entry plus the
                // one byte gives the step to the next frame.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            duration += frameCount * 20;//帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        // For example, 100 frames whose last step passes the file's end give -1 + 2000 = 1999, and
        // 1999 / 1000 + 1 gives 2.
        return (int) (duration / 1000) + 1;
    }

    public static int getAmrDuration(String filePath) {
        int amrLength = 0;
        try {
            amrLength = getAmrDuration(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return amrLength;
    }
}
