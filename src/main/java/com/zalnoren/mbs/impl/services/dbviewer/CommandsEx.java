/*
 * Lets the user switch which DB the inherited dbViewer reads from. A "custom" command with an
 * argument loads the named DB from the DBManager. With no argument it restores the normal DB given
 * at construction. customDBName records the active choice. Every other command first prints the
 * current DB and then goes to the superclass handler. The constructor adds the custom command to
 * the inherited command table.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.util.pcommands.CommandInfo;

import java.io.IOException;
import java.io.PrintStream;

public class CommandsEx extends Commands {

    private static final String COMMAND_CUSTOM = "custom";

    private DB normalDB;
    private DBManager dbManager;
    /**
     * Null means the normal DB is active; the no-argument custom command sets it back to null.
     */
    private String customDBName = null;

    public CommandsEx(DBViewer dbViewer, DBManager dbManager,
                      DB normalDB, String name, String description, String customDBName) {

        super(dbViewer, name, description);
        this.normalDB = normalDB;
        this.dbManager = dbManager;
        this.customDBName = customDBName;

        //Add a custom command
        int l = super.commandsInfo.length;
        // The inherited table is copied into an array one slot longer, so the custom entry lands
        // at index l; for example, 5 existing commands give a 6-element array with custom at index
        // 5.
        CommandInfo[] cInfo = new CommandInfo[l+1];
        System.arraycopy(super.commandsInfo, 0, cInfo, 0, l);
        CommandInfo info = createCommand( new String[]{COMMAND_CUSTOM},
                        "Specifies which custom DB to be used", null);
        cInfo[l] = info;

        super.commandsInfo = cInfo;
    }

    public void executeCommand(String cmd, String[] args,
                               PrintStream printStream) {

        if (cmd.equals(COMMAND_CUSTOM)) {
            // With no argument, the viewer returns to the normal DB passed to the constructor.
            if (args.length == 0) {
                //Use normal DB
                dbViewer.db = normalDB;
                System.out.println("Using normal DB");

                customDBName = null;
            } else {
                // Use custom DB
                try {
                    // The viewer's DB and the name are changed only after getCustomDB returns, so
                    // on an IOException the previous DB and name stay in effect.
                    DB customDB = dbManager.getCustomDB(args[0]);
                    dbViewer.db = customDB;
                    customDBName = args[0];
                    System.out.println("Using custom DB "+customDBName);
                } catch (IOException e) {
                    System.out.println("Cannot use custom DB!");
                    e.printStackTrace();
                }
            }
        }
        else {
            // This is printed before each non-custom command, so the user sees which DB the
            // command will act on.
            String currentDB = (customDBName != null) ? customDBName : " Normal DB";
            System.out.println("Current DB: " + currentDB);

            // Handle other commands
            super.executeCommand(cmd, args, printStream);
        }
    }

    public String getGroupHelpMessage() {
        return groupDescription;
    }

}
