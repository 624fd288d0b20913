/*
 * Starts a loader applet that shows a waiting panel, sets up archive class loading, and then loads
 * the real applet or main class and forwards lifecycle calls to it. Each instance takes a number
 * under LOCK. Instance 1 builds the CodeBases and the shared DSARInitializer, while later
 * instances block in init until the static classLoader is set or instance 1 reports failure.
 * Loading happens in run, either on a new thread in applet mode or inline when a MainClass is
 * configured. main and main2 follow the same path outside a browser, taking parameters from
 * run.properties and system properties and, when there is no MainClass, hosting the applet in a
 * frame.
 */
package com.lanvebex.catweb.dsarstartup;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * DSARStartup. This applet initializes the DSAR loading, then creates and
 * runs the target applet (or the main class in standalone mode).
 */
public class DSARStartup2 extends Applet implements Runnable {
  /**
   * Frame that hosts the applet in standalone mode when there is no MainClass; run packs and shows
   * it only for instance 1 and only outside nomad mode.
   */
  private static Frame frame;
  /**
   * Set by instance 1 when initialization fails, so that waiting instances stop waiting and return
   * from init without loading anything.
   */
  private static boolean notInitialized;
  private Thread loadingThread;
  private String dsarAppletName;
  /**
   * Set only by main; while it is null, the codebase and document base come from the browser.
   */
  private URL applicationCodeBase;
  private URL applicationDocumentBase;

  private Panel dsarApplet;
  private Class dsarMain;
  /**
   * Non-null only in standalone mode, where getParameter reads it. Because main builds it with the
   * system properties as defaults, a missing key falls back to the system property.
   */
  private Properties properties;

  private static Color BACKGROUND = new Color(180,194,216);

  private static DSARInitializer dsarInitializer;
  /**
   * False in standalone mode, which routes the applet context through BrowserStuff and sends
   * status text to the trace.
   */
  private boolean trueApplet = true;
  /**
   * True when run.properties gives hostName NONE. It starts and stops the waiting frame and keeps
   * the host frame hidden.
   */
  private boolean NOMAD_MODE = false;
  public static  boolean APPLICATION_MODE = false;

  private static int nStartups;
  /**
   * 1-based number of this instance. Instance 1 does the full initialization; higher numbers reuse
   * its initializer and class loader.
   */
  private int nStartup;
  private CodeBases codeBases;
  /**
   * Set by init so that the start call following init is skipped. run starts the loaded applet
   * itself, so without this flag the applet would be started twice.
   */
  private boolean oneStartMade = false;
  private static String[] mainArgs;

  /**
   * Guards the instance counter and is the monitor on which later instances wait until instance 1
   * finishes setting up or fails.
   */
  static Object LOCK = new Object();
  /**
   * Set by main from the MainClass property. A non-null value means the loaded target is a class
   * whose static main is invoked instead of an applet.
   */
  static String mainClass = null;
  static ClassLoader classLoader;

  public DSARStartup2() {
    synchronized (LOCK) {
      nStartups++;
      nStartup = nStartups;
    }
    DSARTrace.println("nStartups="+nStartups);
  }

  public String[][] getParameterInfo() {
    return null;
  }

  protected boolean isPublishedApplet() {
    if (dsarAppletName.indexOf("PublishedApplet") == -1)
      return false;
    else  
      return true;
  }

  public AudioClip getAudioClip(URL url) { 
    // No applet context for a standalone applet.
    if (getAppletContext() == null) return null; 
    else return super.getAudioClip(url); 
  }

  public URL getCodeBase() {
    if (applicationCodeBase == null)
      return super.getCodeBase();
    else
      return applicationCodeBase;
  }

  public URL getDocumentBase() {
    URL doc ;
    if ( applicationDocumentBase == null )
      doc = super.getDocumentBase();
    else
    {
      doc = applicationDocumentBase;
    }

    DSARTrace.println("DSARStartup: getDocumentBase=[" + doc + "]");
    return doc;
  }

  public AppletContext getAppletContext() {
    if (trueApplet)
      return super.getAppletContext();
    else
      return BrowserStuff.get().getAppletContext();
  }

  private void buildWaitingPanel() {
    setBackground(new Color(128,128,128));
    setForeground(new Color(0,0,0));
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    
    GridBagConstraints centerLine = new GridBagConstraints();
    centerLine.gridwidth = GridBagConstraints.REMAINDER;
    
    Label label1 = new Label(StartupLanguage.getString("Starting"));
    gridBag.setConstraints(label1, centerLine);
    add(label1);
    Label label2 = new Label(StartupLanguage.getString("PleaseWait"));
    gridBag.setConstraints(label2, centerLine);
    add(label2);
    requestFocus(); 
  }

  public void init() {    

    if (nStartup == 1) {
      // Only instance 1 creates the code bases, from the codebase and the RTVs parameter; in
      // standalone mode RTVs defaults to the class path.
      codeBases = CodeBases.create(getCodeBase(), getParameter("RTVs"));
      if ( NOMAD_MODE == true )
        WaitingFrame.start();

      dsarInitializer = new DSARInitializer(this);
      if (!dsarInitializer.init()) {
        DSARTrace.println("Unable to initialize");
        notInitialized = true;
        // Wake up the other startups waiting for the class loader.
        synchronized (LOCK) {
          LOCK.notifyAll();
        }
        return;
      }
    } else {
      if (classLoader == null) {
        synchronized(LOCK) {
          // Checked again under the lock and after each wakeup, so a class loader set or a first
          // startup failed before this wait does not leave this startup waiting.
          while (classLoader == null && !notInitialized)
            try {
              DSARTrace.println(" nb "+nStartup+" waiting...");
              LOCK.wait();
              DSARTrace.println(" nb "+nStartup+" waiting done.");
            } catch (InterruptedException e) {}
        }
        // Instance 1 failed, so this instance builds no waiting panel and loads nothing.
        if (notInitialized) return;
      }
    }
    dsarAppletName = getParameter("applet");
    buildWaitingPanel();

    // The next start() call is skipped, the applet is started by run().
    oneStartMade = true;

    // In applet mode, loading runs on its own thread so that init returns at once. With a
    // MainClass, run executes here before main goes on to call start.
    if (mainClass == null) {
      loadingThread = new Thread(this, "DSARStartup-"+nStartup);
      loadingThread.start();
    } else {
    //if mainClass != null, we are in Standalone mode.
      run();
    }
  }
    
  public void start() {
    // Forwards start only once an applet is loaded and the skipped first call has passed;
    // otherwise it clears the skip flag so that the next start is forwarded.
    if (dsarApplet != null && !oneStartMade) {
      startApplet();
    } else
      oneStartMade = false;
  }
    
  public void stop() {
    if (dsarApplet == null) return;
    stopApplet();
  }
    
    
  /**
   * In standalone mode the properties replace the applet parameters entirely, so a key missing
   * from them returns its system property or null.
   */
  public String getParameter(String p) {
    // Redirect the CORBA ORB classes when required.
    if (("org.omg.CORBA.ORBClass".equals(p) ||
         "org.omg.CORBA.ORBSingletonClass".equals(p))
        && BrowserStuff.get().hasCORBARedirect() ) {
      return "IE.Iona.OrbixWeb.CORBA.ORB"; 
    }    
    if (properties != null)
      return properties.getProperty(p);
    return super.getParameter(p);
  }

  public void showStatus(String s) {
    if (trueApplet)
      super.showStatus(s);
    else {
      DSARTrace.print("Applet status=[");
      DSARTrace.print(s);
      DSARTrace.println("]");
    }
  }

  public void destroy() {
    if (dsarApplet == null) return;
    // Stops the loading thread if run has not yet cleared it.
    if (loadingThread != null) loadingThread.stop();
    destroyApplet();
  }

  /**
   * Runs the startup in application mode.
   */
  public static void main2(String argv[]) {
    APPLICATION_MODE = true;
    main(argv);
  }

  /**
   * Runs the startup as a standalone application, configured by the
   * optional run.properties file of the current directory.
   */
  public static void main(String argv[]) {
    mainArgs = argv;
    System.out.println("Standalone Application Java") ;

    Properties properties = new Properties(System.getProperties());
    File f = new File("run.properties");
    try {
      FilterInputStream is = new BufferedInputStream(new FileInputStream(f));
      properties.load(is);
      is.close();
    } catch (IOException e) {
      DSARTrace.println("File run.properties not found. Skipping it.");
    }
    mainClass   = properties.getProperty("MainClass");
    // Defaults to "java", a directory under the current directory.
    String codeBase  = properties.getProperty("codebase", "java");
    // A codebase not starting with "http:" or "https:" is a local directory, turned into a file:
    // URL ending in a separator, for example "file:/work/java/" with the default "java".
    if (!codeBase.startsWith("http:") && !codeBase.startsWith("https:")) {
      File codeBaseDir = new File(codeBase);
      codeBase = "file:" + codeBaseDir.getAbsolutePath() + File.separatorChar;
    } else
      if (!codeBase.endsWith("/")) {
        codeBase += '/';
      }
    DSARTrace.println("Codebase=[" + codeBase + ']');
    DSARStartup2 applet = new DSARStartup2();
    try {
      applet.applicationCodeBase = new URL(codeBase);
      String documentBase  = properties.getProperty("documentbase");
      if (documentBase == null) // we strip the trailing java/
        documentBase = codeBase.substring(0, codeBase.length() - 5);
      DSARTrace.println("DocumentBase=[" + documentBase + ']');
      applet.applicationDocumentBase = new URL(documentBase);
    } catch (MalformedURLException e) {
      DSARTrace.printStackTrace(e);
      System.exit(1);
    }
    String appletviewerSettings = properties.getProperty("RTVs");
    // Without an RTVs property, the JVM class path is what init passes to CodeBases.
    if (appletviewerSettings == null) properties.put("RTVs", System.getProperty("java.class.path"));
    // chargement du sous-systeme de localisation
    String locale = properties.getProperty("locale");
    if (locale != null) {
      // The locale needs both a language and a country, so "fr, FR" sets French for France. A
      // single token makes the second nextToken throw NoSuchElementException.
      StringTokenizer st = new StringTokenizer(locale, ", ");
      String language = st.nextToken();
      String country  = st.nextToken();
      Locale.setDefault(new Locale(language, country));
    }

    applet.trueApplet = false;
    applet.properties = properties;

    String host = properties.getProperty("hostName");
    if ("NONE".equals(host))
      applet.NOMAD_MODE = true;

    if (mainClass == null) {
      frame = new Frame();
      frame.setVisible(true);
      frame.setVisible(false);
      frame.setBackground(BACKGROUND);
      if ( applet.NOMAD_MODE == true )
        frame.setTitle("Version nomade");
      else
        frame.setTitle("Enovia Portal on " + host) ;
      frame.setLayout(new BorderLayout());
      frame.add(applet, "Center");
      frame.addWindowListener(new MainWindowListener());
    }

    // main calls init and start itself, as a browser would; start is then skipped because init set
    // oneStartMade.
    applet.init();
    applet.start();

    DSARTrace.println("main done.");
  }
    
  private void invokeApplet(String name) {

    try {
      // Only public no-argument methods are found. Any failure, including an exception thrown by
      // the target method, goes to displayException and is not rethrown.
      Method m = dsarApplet.getClass().getMethod(name);
      m.invoke(dsarApplet, new Object[0]);
    } catch (Exception e) {
      DSARTrace.print("Invocation exception for applet method ");
      DSARTrace.println(name);
      displayException(e);
    }
  }

  static void displayException(Throwable e) {
    if (e == null) return;
    DSARTrace.printStackTrace(e);
    // Recurses into the wrapped exception so that the target method's own failure is traced as
    // well.
    if (e instanceof InvocationTargetException)
      displayException(((InvocationTargetException) e).getTargetException());  }

  protected void initApplet() {
    invokeApplet("init");
  }

  protected void destroyApplet() {
    invokeApplet("destroy");
  }

  protected void startApplet() {
    invokeApplet("start");
  }

  protected void stopApplet() {
    invokeApplet("stop");
  }

  protected void invokeMain() {
    try {
      Method m = dsarMain.getMethod("main", new Class[] { mainArgs.getClass() });
      Object[] args = new Object[1];
      args[0] = mainArgs;
      // main is static, so the receiver argument is ignored; the whole argument array is passed as
      // the single String[] parameter.
      m.invoke(m, args);
    } catch (Exception e) {
      displayException(e);
    }
  }

  public void validateTree() {
    // The AWT asks for the tree lock around validateTree.
    synchronized (getTreeLock()) {
      super.validateTree();
    }
  }

    
  private void doInitApplet() {
    // The target's init runs before the waiting labels are removed, so the waiting panel stays
    // visible while it runs.
    initApplet();
    removeAll();
    setBackground(BACKGROUND);
    setLayout(new BorderLayout());
	// Applets whose class name contains PublishedApplet get a different background and are sized
	// to this panel's current size straight away.
	if (isPublishedApplet())
	  setBackground(new Color(253,239,223));
    add(dsarApplet, "Center");
	if (isPublishedApplet())
	{
	  Dimension     layoutSize;
	  layoutSize = getSize();
	  dsarApplet.setBounds(0, 0, layoutSize.width, layoutSize.height );
	}
  }

  public void run() {

   try{
    String dsar = getParameter("dsar");
    DSARTrace.print("dsar=");
    DSARTrace.println(dsar);
    DSARTrace.print("applet=");
    DSARTrace.println(dsarAppletName);

    Object trueMember;
    // Later instances load the DSARs for their applet and instantiate it through the shared class
    // loader.
    if (nStartup > 1) {
      dsarInitializer.loadDSARsOldFashion(dsarAppletName, dsar);
        dsarApplet = (Panel) classLoader.loadClass(dsarAppletName).newInstance();
        DSARInitializer.setApplet(dsarApplet, this);      
    } else {
      // Instance 1 gets either a Panel or, with a MainClass, a Class. A null result means loading
      // failed, and only the waiting frame is closed.
      trueMember = dsarInitializer.getTrueApplet(dsar, dsarAppletName);  
      if (trueMember == null) {
        WaitingFrame.stop();
        return;
      }
      if (mainClass != null) {
        dsarMain = (Class)trueMember;  
        WaitingFrame.stop();
        invokeMain();
        return;
      }
      dsarApplet = (Panel)trueMember;
    }

    doInitApplet();
    startApplet();

    validateTree();

    if ((frame != null) && !NOMAD_MODE && (nStartup == 1)) { //if I am the true applet.
      frame.pack();
      frame.show(); 
    }
    loadingThread = null;
    DSARTrace.println("run done.");
   } catch (Throwable t) {
      DSARTrace.printStackTrace(t) ;
    } 
	
	// Reached on both the success and the failure path, but not after the early returns above.
	if (NOMAD_MODE == true)
      WaitingFrame.stop();

  }
}
