/*
 * Prints the contents of a tree-shaped DB to standard output, with each node addressed by an array
 * of String path segments. The static split and combine methods convert between a separator-joined
 * command string and such arrays, and addToArray extends a path by one segment. listView and
 * treeNodes extend the parent path once and overwrite its last slot for each child that db.list
 * returns. treeNodes recurses depth-first and indents each level with a tab. Each public method
 * catches any exception and prints its stack trace instead of passing it on.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import com.zalnoren.mbs.services.db.DB;

import java.util.StringTokenizer;

public class DBViewer { 

    protected DB db;
    /**
     * Shared by split and combine; StringTokenizer treats the separator as a delimiter set, so
     * runs of spaces produce no empty tokens.
     */
    protected static String separator = " ";

    public DBViewer(DB db) {
        this.db = db;
    }

    public static String combine(String[] args) {
        String result = "";

        // The separator goes only between elements: {"a","b","c"} gives "a b c", and an empty
        // array gives "".
        for (int i = 0; i < args.length; i++) {
            result += args[i];
            if (i < args.length-1) result += separator;
        }

        return result;
    }
    
    public static String[] split(String cmd) {
        // Split into tokens
        StringTokenizer strtok =
            new StringTokenizer(cmd, separator);
        // The tokens are counted first to size the array; "  a  b " yields 2 tokens, {"a","b"}.
        int count = strtok.countTokens();
        String[] result = new String[count];
        for (int i=0; i < count; i++) {
            result[i] = strtok.nextToken();
        }
        return result;
    }

    public void showValue(String[] path, String title) {
        try {
            String value = getValue(path);
            System.out.println("Name:\t" + title + "\t Value:\t" + value);
        } catch(Exception e) { e.printStackTrace(); }
    }

    public void showType(String[] path, String title) {
        try {
            byte type = db.getType(path);
            System.out.println("Name:\t" + title + "\t ValueType:\t" + type );
        } catch(Exception e) { e.printStackTrace(); }
    }

    private String getValue(String[] path)
        throws Exception {

        String value;
        // type 20 values are not read, only marked as externalizable
        if(db.getType(path) == 20 )
            value = "!Externalizable!";
        else {
                Object obj = db.getValue(path);
                // A null value stays null and prints as "null" through string concatenation.
                if(obj == null) value = null;
                else value = obj.toString();
            }
        return value;
    }

    public void listNodes(String[] path, String title) {
        try {
            String[] list = db.list(path, (byte) 2);
            for(int k=0; k < list.length; k++)
                System.out.println("Name:\t" + title + "\t Node:\t" + list[k]);
        } catch(Exception e) { e.printStackTrace(); }
    }

    public void listView(String[] path) {
        try {
            // The result has length path.length+1; its empty last slot is a placeholder that is
            // overwritten with each child name.
            String[] dArgs = addToArray(path, "");
            int n = path.length;
            String[] list = db.list(path, (byte) 2);
            for(int k=0; k < list.length; k++) {
                dArgs[n] = list[k];
                String value = getValue(dArgs);
                System.out.println("Name:\t" + combine(dArgs) + "\t Value:\t" + value);
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
    
    public static String[] addToArray(String[] array, String item) {
        int n = array.length;
        String[] result = new String[n+1];
        System.arraycopy(array, 0, result, 0, n);
        result[n] = item;
        return result;
    }

    public void set(String val, String[] path) {
        try {
            db.setValue(path, val, (byte) 2);
        } catch(Exception e) { e.printStackTrace();}
    }
    
    public void treeNodes(String[] parent, String spaces, boolean addValues) {
        try {
            String[] list = db.list(parent, (byte) 2);
            // A node with no children ends this branch of the recursion.
            if(list.length == 0) return;
            String sp = spaces+"\t";
            String[] array = addToArray(parent, "");
            int n = parent.length;
            for(int i=0; i < list.length; i++) {
                array[n] = list[i];
                if(addValues) {
                    String value = getValue(array);
                    System.out.println(sp+list[i] +"\t Value:\t" + value);
                }
                else System.out.println(sp+list[i]);

                // The child call builds its own longer copy through addToArray and only reads
                // array, so array[n] can be overwritten safely for the next sibling.
                treeNodes(array, sp, addValues);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }
}
