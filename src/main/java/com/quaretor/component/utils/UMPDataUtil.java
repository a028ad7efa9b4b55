/*
 * Stores one serialized object per file name and user in the app's private storage and reads it
 * back. writeData serializes into memory, then writes those bytes to a file named from the
 * package, the given name and the user. readData rebuilds the same name, reads the whole file and
 * deserializes it, and clearAllData deletes the ARENA_FILENAME file for a user.
 */
package com.quaretor.component.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UMPDataUtil {
    public static final String ARENA_FILENAME = "YOU_LIVE_APP";

    /**
     * 将数据存储到包下
     *
     * @param con
     * @param obj
     * @param fileName 文件名
     * @throws java.io.IOException
     */
    public static void writeData(Context con, Object obj, String fileName, String username) throws IOException {
        if (username == null) {
            username = "";
        }
        // Example: package "com.app", fileName "cart" and username "u1" give "com.app_cart_u1";
        // readData and clearAllData must build the name the same way to find the file.
        fileName = con.getPackageName() + "_" + fileName + "_" + username;
        try {
            // Any earlier file under that name is removed first, and a failure there is only
            // logged.
            con.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is created before serialization, which is why a failed writeObject must close
        // and delete it.
        FileOutputStream is = con.openFileOutput(fileName, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        try {
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // An object that cannot be written leaves no empty file behind and fails the call.
            is.close();
            con.deleteFile(fileName);
            throw e;
        }
        byte[] bts = baos.toByteArray();
        oos.flush();
        is.write(bts);
        is.close();
        oos.close();
        baos.close();
    }

    /**
     * 从数据存储文件中获取obj对象
     *
     * @param con
     * @param fileName
     * @return
     * @throws java.io.IOException
     */
    public static Object readData(Context con, String fileName, String username) throws IOException {
        Object obj = null;
        if (username == null) {
            username = "";
        }
        fileName = con.getPackageName() + "_" + fileName + "_" + username;
        FileInputStream is;
        try {
            is = con.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return null;
        }
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            if (is.available() < 0) {
                return null;
            }

            // The buffer is sized from available() and filled by one read; an empty file gives a
            // zero-length buffer, read returns 0, the loop never runs and null is returned.
            byte[] data = new byte[is.available()];
            while (is.read(data) > 0) {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (ClassNotFoundException e) {
            // A class that can't be found is only logged, so the call returns null; other stream
            // errors propagate as IOException.
            e.printStackTrace();
        } finally {
            is.close();
            if (bais != null)
                bais.close();
            if (ois != null)
                ois.close();
        }
        return obj;
    }

    /**
     * 删除指定用户的数据文件
     */
    public static void clearAllData(Context context, String username) {
        context.deleteFile(context.getPackageName() + "_" + ARENA_FILENAME + "_" + username);
    }
}
