/*
 * Publishes the db command group and keeps it connected to a DBManager. start creates one Commands
 * object, registers this class as the service factory that hands it out, then opens a tracker for
 * DBManager services. Each added manager opens the custom DB "<main>" and becomes the one the
 * commands use, replacing any earlier one, and removing the manager in use clears the commands' DB
 * fields.
 */
package com.zalnoren.mbs.impl.services.dbviewer;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBManager;
import com.zalnoren.util.pcommands.PluggableCommands;

import java.util.Hashtable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class DBViewerActivator implements BundleActivator, ServiceTrackerCustomizer, ServiceFactory {
  private Commands                 commands;

  private ServiceRegistration      commandsService;

  private ServiceTracker           dbManTracker;

  private BundleContext            bc;

  public void start(BundleContext bc) throws Exception {
    this.bc = bc;
    Hashtable props = new Hashtable(4);
    props.put("group", "db");
    props.put("description", "DB Viewer");
    commands = new Commands();
    // Commands is created before registering and before the tracker opens, since getService and
    // addingService can run during these calls and need it.
    commandsService = bc.registerService(PluggableCommands.class.getName(), this, props);
    dbManTracker = new ServiceTracker(bc, DBManager.class.getName(), this);
    dbManTracker.open();
  }

  public void stop(BundleContext bc) throws Exception {
    // commands is nulled before the tracker closes, so the removedService calls made by close only
    // unget the references.
    commandsService.unregister();
    commandsService = null;
    commands = null;
    dbManTracker.close();
  }

  public Object addingService(ServiceReference reference) {
    DBManager dbManager = null;
    try {
      dbManager = (DBManager) bc.getService(reference);
      DB mainDB = dbManager.getCustomDB("<main>");
      initCommands(dbManager, mainDB, "<main>");
    } catch (Exception e) {
      e.printStackTrace();
      bc.ungetService(reference);
      dbManager = null;
    }
    // Returning null, as when getService or getCustomDB fails, makes the tracker skip this reference.
    return dbManager;
  }

  public void removedService(ServiceReference reference, Object service) {
    // Only the removal of the DBManager in use clears the DB; commands then answer "NO DB service!".
    if (commands != null && commands.dbManager == service) {
      initCommands(null, null, null);
    }
    bc.ungetService(reference);
  }

  public void modifiedService(ServiceReference reference, Object service) {
  }

  public Object getService(Bundle bundle, ServiceRegistration registration) {
    Object res = null;
    // commandsService is still null while registerService runs, so a request made then also gets
    // the commands; after stop, commands is null and null is returned.
    if (registration == commandsService || commandsService == null) {
      res = commands;
    }
    return res;
  }

  public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
  }

  private void initCommands(DBManager dbManager, DB db, String alias) {
    if (commands != null) {
      commands.dbManager = dbManager;
      commands.db = db;
      commands.alias = alias;
    }
  }
}
