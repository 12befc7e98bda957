/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * installs CrashHandler at process start. getContextObject returns null until onCreate has run.
 */
package com.sf.scanhouse;

import android.app.Application;
import android.content.Context;

import com.sf.scanhouse.comm.CrashHandler;

public class ERPApplication extends Application{  
  
    private static Context context;  

    @Override  
    public void onCreate() {  
        context = getApplicationContext(); 
        CrashHandler crashHandler = CrashHandler.getInstance();   
        crashHandler.init(getApplicationContext()); 
    }  

    public static Context getContextObject(){  
        return context;  
    }
    
}
