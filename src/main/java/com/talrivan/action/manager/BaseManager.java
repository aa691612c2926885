package com.talrivan.action.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 管理类的基类, 构造时保存context并调用init()
 */
public class BaseManager {

    protected Context context;

    public BaseManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Subclasses load their data here. The base class has nothing to load.
     */
    protected void init() {
    }

    /**
     * Reads a UTF-8 text asset into its lines; blank lines are left out. The stream is not closed.
     */
    protected List<String> getString(InputStream inputStream) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }
}
