/*
 * Runs applet startup in stages: the constructor reads startup.properties through CodeBases, so
 * CodeBases.create must have run, and fetches localized messages; init checks the native browser
 * support and may add RTV directories; getTrueApplet then loads the DSAR archives, builds the
 * class loader and creates the real applet or returns its main class. A failing stage shows a
 * message panel whose OK button, when present, opens an install page. Settings come from applet
 * tag parameters first and startup.properties second.
 */
package com.lanvebex.catweb.dsarstartup;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DSARInitializer implements ActionListener
{
	/**
	 * Returned by getLocalVersion when the local native.properties is missing or unreadable, so
	 * hasToReinstall sees a mismatch with any other network version.
	 */
	private static String NO_NATIVE_VERSION="VINEXISTENT";

	private DSARStartup2 applet;
	 private Panel dsarApplet;
	private Class dsarMain;
	private String CATWEB_INSTALL
		,CHANGE_VERSION
		,BAD_PLUGIN
		,NEVER_INSTALLED
		,NO_CERTIFICATE
		,NO_FREE_SPACE
		,NO_CONTINUE
		,CORRUPTED_DSAR;

	private BrowserStuff browserStuff;
	private String dsarPackageName;
	private String dsarAppletName;
	/**
	 * Set for missing free space or a corrupt DSAR; reinstall then shows the NO_CONTINUE label
	 * instead of an OK button, so the install page can't be reached.
	 */
	private boolean canNotInstall=false;
	private Properties startupProps=new Properties();

	DSARInitializer( DSARStartup2 applet )
	{
		this.applet=applet;
		loadStartupProperties();
		Language.init();
		CATWEB_INSTALL=StartupLanguage.getString("CW_Install");
		CHANGE_VERSION=StartupLanguage.getString("Change_Version");
		BAD_PLUGIN=StartupLanguage.getString("Bad_Plugin");
		NEVER_INSTALLED=StartupLanguage.getString("Never_Installed");
		NO_CERTIFICATE=StartupLanguage.getString("No_Certificate");
		NO_CONTINUE=StartupLanguage.getString("No_Continue");
		NO_FREE_SPACE=StartupLanguage.getString("No_Free_Space");
		CORRUPTED_DSAR=StartupLanguage.getString("Corrupted_Dsar");
	}

	/**
	 * Builds the install page on the code base's protocol, host and port. A path of
	 * "/portal/java/" becomes "/portal", so with language "en" the page is
	 * "/portal/install_en.html", or "/portal/installMacCA_en.html" on a Mac; a path not ending in
	 * "/java" uses "/enovia_portal". browserStuff is still null when getBrowserStuffState returned
	 * before creating it.
	 */
	public void gotoReinstallPage()
	{
		AppletContext context=applet.getAppletContext();
		URL codeBase=applet.getCodeBase();
		String protocol=codeBase.getProtocol();
		String host=codeBase.getHost();
		String path=codeBase.getFile();

		if(path.endsWith("/"))
			path=path.substring(0,path.length()-1);
		if(path.endsWith("/java"))
			path=path.substring(0,path.length()-5);
		else
			path="/enovia_portal";

		int port=codeBase.getPort();

		try
		{
			String twoLetters=Language.getTwoDigits();
			String pageSuffix;

			if( browserStuff != null
				&&
				browserStuff.isItMac() )
				pageSuffix="MacCA_en";
			else
				pageSuffix=new StringBuffer( "_" ).append( twoLetters
					).toString();

			URL url=new URL(protocol,host,port,
				new StringBuffer(path).append("/install").append(
					pageSuffix ).append(".html").toString());

			context.showDocument(url,"_self");
		}
		catch(MalformedURLException mue)
		{
			DSARTrace.printStackTrace(mue);
		}
	}

	/**
	 * REMAINDER puts each component on its own row: title, reason, then the OK button or the
	 * no-continue label. Components are added to whatever the applet already holds; reinstall2
	 * clears first and validates again so the panel is laid out.
	 */
	private void reinstall(String reason)
	{
		applet.setBackground(new Color(128, 128, 128));
		applet.setForeground(new Color(0,0,0));
		GridBagLayout gbl=new GridBagLayout();
		applet.setLayout(gbl);
		GridBagConstraints gbc=new GridBagConstraints();

		gbc.gridwidth=GridBagConstraints.REMAINDER;

		Label installLabel=new Label(CATWEB_INSTALL);
		gbl.setConstraints(installLabel,gbc);
		applet.add(installLabel);

		Label reason_label=new Label(reason);
		gbl.setConstraints(reason_label,gbc);
		applet.add(reason_label);

		Component okButton;

		if( canNotInstall )
			okButton=new Label( NO_CONTINUE );
		else
		{
			okButton=new Button("OK");
			( (Button)okButton ).addActionListener(this);
		}

		gbl.setConstraints(okButton,gbc);
		applet.add(okButton);
	}

	private void reinstall2(String reason)
	{
		applet.removeAll();
		reinstall(reason);
		applet.validateTree();
	}

	/**
	 * Scans applet.0 to applet.(n-1), n from applet.number, returning the .dsar of the first entry
	 * whose .class matches; with applet.1.class=X and applet.1.dsar=a.dsar, X gives "a.dsar".
	 * applet.number and each scanned .class must be present, or parsing or equals throws.
	 */
	private String findDSARs(String appletClass)
	{
		int appletNumber=Integer.parseInt(getStartupProperty("applet.number"));

		for( int i=0;i<appletNumber;i++ )
		{
			String index="applet."+i;

			if(getStartupProperty( index +".class").equals(appletClass))
			{
				return getStartupProperty( index +".dsar");
			}
		}

		return null;
	}

	/**
	 * The "DSAR" and "JAR" package names return false so the caller uses the archive RTV path.
	 * Otherwise the looked-up list and the default are joined, "a,b" and "c" giving "a,b,c". A
	 * corrupt result shows its message, blocks continuing and also returns false.
	 */
	boolean loadDSARsOldFashion( String appletName,String DFLTDSarName )
	{
		if( "DSAR".equals(dsarPackageName)
		||  "JAR".equals(dsarPackageName) )
			return false;
		else
		{
			String dsarName=findDSARs(appletName);

			if(dsarName==null)
				dsarName=DFLTDSarName;
			else if(DFLTDSarName!=null)
				dsarName=new StringBuffer(dsarName).append(',').append(DFLTDSarName).toString();

			browserStuff.loadDSAR(dsarName);

			if( !browserStuff.dsarCorrupt )
				return true;

			canNotInstall=true;
			reinstall2(CORRUPTED_DSAR);
			return false;
		}
	}

	/**
	 * The loader is built only after archives are loaded by either path, and stored in
	 * DSARStartup2.classLoader before notifyAll on LOCK so waiting threads find it set. With
	 * DSARStartup2.mainClass set, that class is kept uncreated in dsarMain; otherwise
	 * dsarAppletName is created as a Panel.
	 */
	private void findDSARApplet()
	{
		ClassLoader loader;
		Class startupClass;

		browserStuff.init(getClass());
		if( !loadDSARsOldFashion(dsarAppletName,dsarPackageName) )
		{
			ArchiveRTVManager.on = true;
			ArchiveRTVManager.createFromCodeBases(
				CodeBases.get().getCodeBases(),
				"DSAR".equals(dsarPackageName) );
		}

		loader=browserStuff.newClassLoader();
		DSARStartup2.classLoader=loader;
		startupClass = null;

		synchronized(DSARStartup2.LOCK)
		{
			DSARStartup2.LOCK.notifyAll();
		}

		try
		{
			startupClass = loader.loadClass(DSARStartup2.mainClass==null?dsarAppletName:DSARStartup2.mainClass);
			if( startupClass != null )
			{
				if(DSARStartup2.mainClass==null)
					dsarApplet=(Panel)startupClass.newInstance();
				else
					dsarMain=startupClass;
			}
			else
			{
				DSARTrace.println("A pa trouve classe applet");
				reinstall(BAD_PLUGIN);
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			// A corrupted DSAR already shows its own reason.
			if( !browserStuff.dsarCorrupt )
				reinstall2(BAD_PLUGIN);
		}
	}

	/**
	 * Reads the vmnative key from native.properties found through the given class; the
	 * try-with-resources closes the stream on both paths.
	 */
	private static String getLocalVersion(Class dsarClass)
	{
		InputStream stream=dsarClass.getResourceAsStream("/com/lanvebex/catweb/vmnative/native.properties");

		if(stream==null)
			return NO_NATIVE_VERSION;

		Properties property=new Properties();

		try(stream)
		{
			property.load(stream);
			return property.getProperty("vmnative");
		}
		catch(IOException ex)
		{
			DSARTrace.printStackTrace(ex);
			return NO_NATIVE_VERSION;
		}
	}

	/**
	 * An applet tag parameter wins over startup.properties; null when neither has the name.
	 */
	private String getStartupProperty(String name)
	{
		String value=applet.getParameter(name);

		if(value==null)
			return startupProps.getProperty(name);
		else
			return value;
	}

	private void loadStartupProperties()
	{
		try(InputStream stream = CodeBases.get().openStream("startup.properties"))
		{
			startupProps.load(stream);
		}
		catch(IOException ex)
		{
			DSARTrace.printStackTrace(ex);
		}
	}

	/**
	 * Returns the time of the first .class entry in PLLbuildLevel.jar, or -2 when there is none or
	 * the jar can't be read. hasToReinstall appends it to the version, so a missing version key
	 * and jar give "null+-2".
	 */
	private static long getBuildLevelDate( URL codeBase )
	{
		try
		{
			InputStream st = CodeBases.get().openStream("PLLbuildLevel.jar");
			BufferedInputStream bufferedInputStream = new BufferedInputStream(st);

			ZipInputStream zipInputStream=new ZipInputStream(bufferedInputStream);
			ZipEntry zipEntry;

			try
			{
				while( (zipEntry = zipInputStream.getNextEntry()) != null )
				{
					if(zipEntry.getName().endsWith(".class"))
						return zipEntry.getTime();
				}
			}
			finally
			{
				zipInputStream.close();
			}
		}
		catch(IOException ioe)
		{
			// build level unknown
		}
		return -2L;
	}

	/**
	 * First records BrowserStuff.networkVersion. Outside a Netscape vendor it answers false;
	 * otherwise it compares the local vmnative with the network native.properties. Any read
	 * failure answers true, so a reinstall is asked for.
	 */
	private static boolean hasToReinstall( URL codeBase,Class dsarClass )
	{
		try
		{
			CodeBases codeBases = CodeBases.get();
			InputStream stream=codeBases.openStream("version.properties");
			Properties versionProperties=new Properties();

			versionProperties.load(stream);
			stream.close();
			BrowserStuff.networkVersion = new StringBuffer(
				String.valueOf( versionProperties.getProperty("version") ) ).append(
					'+' ).append( getBuildLevelDate( codeBase ) ).toString();
			if(BrowserStuff.getVendor().indexOf("Netscape")==-1)
				return false;

			stream = codeBases.openStream("native.properties");
			versionProperties.clear();
			versionProperties.load(stream);
			stream.close();

			BrowserStuff.networkNativeVersion=versionProperties.getProperty("vmnative");

			if( getLocalVersion(dsarClass).equals(BrowserStuff.networkNativeVersion) )
				return false;

			return true;
		}
		catch(IOException ex)
		{
			DSARTrace.printStackTrace(ex);
			return true;
		}
	}

	/**
	 * Returns null when every check passes, otherwise the message to show. Checks run in order:
	 * native class present, version current, then BrowserStuff is created with the cache settings
	 * and checked for certificate, DLL and free space, the library being loaded only after the
	 * first two pass. Only the free-space failure sets canNotInstall.
	 */
	public String getBrowserStuffState()
	{
		Class dsarClass;

		try
		{
			dsarClass=Class.forName("com.lanvebex.catweb.vmnative.dsar.ClassData");
		}
		catch(Throwable t)
		{
			return NEVER_INSTALLED;
		}

		if(hasToReinstall(applet.getCodeBase(),dsarClass)==true)
			return CHANGE_VERSION;

		boolean allowCaching=
			"true".equals( getStartupProperty("nocache") ) == false;
		// The default is ENABLED, or DISABLED when nocache is "true". An explicit "cache" value of
		// no, readonly or yes overrides that, giving DISABLED, READONLY or ENABLED.
		byte cacheLevel=allowCaching?Cache.ENABLED:Cache.DISABLED;
		String cacheLevelStr=getStartupProperty( "cache" );

		if("no".equals(cacheLevelStr))
			cacheLevel=Cache.DISABLED;
		if("readonly".equals(cacheLevelStr))
			cacheLevel=Cache.READONLY;
		if("yes".equals(cacheLevelStr))
			cacheLevel=Cache.ENABLED;

		boolean speedMemory="speed".equals(getStartupProperty("dsar.memory.use"));

		browserStuff=BrowserStuff.create(applet.getCodeBase(),
			cacheLevel,speedMemory,getStartupProperty("cache.location"));

		if(browserStuff.verifyCertificate()==false)
			return NO_CERTIFICATE;
		if(browserStuff.isDllCorrect()==false)
			return BAD_PLUGIN;

		browserStuff.loadLibrary();

		if( browserStuff.hasEnoughSpace() == false)
		{
			canNotInstall=true;
			return NO_FREE_SPACE;
		}

		return null;
	}

	/**
	 * Returns false after showing the message. On success, with CAA_RTVS_enabled "true",
	 * directories from the CAA_RTVS environment variable, read through browserStuff, go ahead of
	 * existing code bases. Must succeed before getTrueApplet, which uses browserStuff.
	 */
	boolean init()
	{
		String s=getBrowserStuffState();

		if(s != null)
		{
			DSARTrace.print("Bad initialization:");
			DSARTrace.println(s);
			reinstall(s);
			return false;
		}
		else
		{
			if( "true".equals( getStartupProperty("CAA_RTVS_enabled") ) )
			{
				String RTVList = browserStuff.getenv("CAA_RTVS");

				if( RTVList == null )
					System.out.println( "WARNING: CAA_RTVS environment variable not set." );
				else
					CodeBases.get().addRTVs( RTVList );
			}
		}

		return true;
	}

	/**
	 * A created Panel gets the real applet through setApplet and is returned; otherwise dsarMain
	 * is returned, which is null when loading failed.
	 */
	public Object getTrueApplet( String dsarName,String className)
	{
		dsarPackageName=dsarName;
		dsarAppletName=className;
		findDSARApplet();

		if(dsarApplet!=null)
		{
			DSARInitializer.setApplet(dsarApplet,applet);
			return dsarApplet;
		}
		else
			return dsarMain;
	}

	/**
	 * Looked up by reflection, so the loaded class needs a public setApplet(Applet); any failure,
	 * including one thrown inside that method, is only printed.
	 */
	static void setApplet(Panel applet,Applet realApplet)
	{
		try
		{
			Class appletClass=applet.getClass();
			Method setAppletMethod = appletClass.getMethod(
							"setApplet",new Class[]{Applet.class});

			setAppletMethod.invoke(applet,new Object[]{realApplet});
		}
		catch( Exception e )
		{
			e.printStackTrace();
			if(e instanceof InvocationTargetException)
			{
				Throwable et= ((InvocationTargetException)e).getTargetException();

				if(et!=null)
					et.printStackTrace();
			}
		}
	}

	public void actionPerformed( ActionEvent event )
	{
		gotoReinstallPage();
	}
}
