package com.garvinor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * One random id per install: made on the first call, kept in a file in the app's files dir.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    @SneakyThrows(IOException.class)
    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        if (!installation.exists()) {
            FileOutputStream out = new FileOutputStream(installation);
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
            out.close();
        }
        FileInputStream in = new FileInputStream(installation);
        byte[] bytes = new byte[(int) installation.length()];
        in.read(bytes);
        in.close();
        return new String(bytes, "UTF-8");
    }
}
