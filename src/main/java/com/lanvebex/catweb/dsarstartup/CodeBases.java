/*
 * Keeps one shared, ordered list of base URLs for resource lookup, built by create from the
 * applet's URL and a separator-delimited directory list. The applet URL takes the slot reserved by
 * the first "+" token, or the front when there is none, and compact then drops duplicates. addRTVs
 * puts more directories ahead of the existing ones. openStream and getResource use the first base,
 * in order, that resolves.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CodeBases
{
	private URL[] codeBases;
	/**
	 * Set by any "+" token and by addRTVs; when true and BrowserStuff.get() returns an instance,
	 * openStream reads through it instead of URL.openStream.
	 */
	private boolean filesEnabled=false;

	private static CodeBases instance;

	private CodeBases(URL codeBase,String codeBasePaths)
	{
		// One-element array lets getURLs report the reserved slot back; -1 means no "+" was seen.
		int codeBaseIndex[]=new int[1];

		codeBaseIndex[0]=-1;
		this.codeBases = getURLs(codeBasePaths,codeBaseIndex);
		if( codeBaseIndex[0] != -1 )
		{
			this.codeBases[ codeBaseIndex[0] ] = codeBase;
		}
		else
		{
			// With "d1;d2" and no "+", the list becomes [codeBase, d1, d2], so the applet URL is
			// searched first.
			URL[] temp = new URL[this.codeBases.length + 1];
			temp[0] = codeBase;
			System.arraycopy(this.codeBases, 0, temp, 1, this.codeBases.length);
			this.codeBases = temp;
		}
		compact();
	}

	URL[] getCodeBases()
	{
		return this.codeBases;
	}

	/**
	 * Hashtable.put returns null only the first time a URL is added, so later duplicates are
	 * skipped while order is kept: [a, b, a, c] becomes [a, b, c].
	 */
	private void compact()
	{
		Hashtable table = new Hashtable();
		int pos = 0;

		for (int i = 0; i < codeBases.length; i++)
		{
			URL entry = codeBases[i];
			if (table.put(entry, entry) == null)
			{
				codeBases[pos++] = entry;
			}
		}

		URL [] temp = codeBases;
		codeBases = new URL[pos];
		System.arraycopy(temp,0,codeBases,0,pos);
	}

	/**
	 * Splits the list on the platform path separator. A "+" token turns on file access and, when
	 * codeBaseIndex is given, reserves the next slot. Any other token is kept only if it is a
	 * protected readable directory. For example, "d1;+;d2" with both directories readable gives
	 * three slots, and slot 1 stays null until the caller fills it.
	 */
	private URL[] getURLs(
		String pathList,
		int codeBaseIndex[])
	{
		if( pathList == null )
		return new URL[0];

		StringTokenizer tokenizer = new StringTokenizer(pathList, File.pathSeparator);
		String path;
		URL[] temp = new URL[tokenizer.countTokens()];
		URL[] result;
		File dir;


		int i=0,j=0;
		while( i < temp.length )
		{
			path = tokenizer.nextToken();
			if( "+".equals(path) )
			{
				filesEnabled = true;
				// reserve a slot for the applet code base
				if( codeBaseIndex != null && codeBaseIndex[0] == -1 )
					codeBaseIndex[0]=j++;
			}
			else
			{
				dir = new File(path);
				if( BrowserStuff.isProtectedReadableDir( dir ) )
				{
					path= dir.getAbsolutePath();

					// The trailing separator makes the URL a directory base, so resolving "x"
					// against "file:/a/b/" gives "file:/a/b/x" rather than "file:/a/x".
					String pathSpec = new StringBuffer( "file:" ).append( path ).append( File.separatorChar ).toString();
					DSARTrace.println( new StringBuffer( "File codebase[" ).append( j ).append( "]="
						).append( pathSpec ).toString() );
					try
					{
						temp[j++] = new URL( pathSpec );
					}
					catch( MalformedURLException mue )
					{
						DSARTrace.printStackTrace( mue );
					}
				}
			}
			i++;
		}

		result = new URL[j];
		System.arraycopy(temp,0,result,0,j);

		return result;
	}

	void addRTVs(
		String	RTVList )
	{
		URL[] newURLs = getURLs( RTVList, null );
		URL[] oldURLs = this.codeBases;

		this.codeBases = new URL[ newURLs.length + oldURLs.length ];
		System.arraycopy( newURLs, 0, this.codeBases, 0, newURLs.length );
		System.arraycopy(
			oldURLs, 0,
			this.codeBases, newURLs.length, oldURLs.length );

		filesEnabled = true;
		compact();
	}

	public static CodeBases get()
	{
		return instance;
	}

	/**
	 * Tries each non-null base in order; an IOException, including a malformed resolved URL, moves
	 * on to the next base, and only the last such failure is rethrown, or a new one if no base was
	 * tried.
	 */
	public InputStream openStream( String file ) throws IOException
	{
		IOException except=null;
		URL dir;

		for( int i=0;i<codeBases.length;i++ )
		{
			dir=codeBases[i];

			if( dir!=null )
			{
				try
				{
					URL codeBase = new URL( dir, file );

					if( filesEnabled == true )
					{
						BrowserStuff browser = BrowserStuff.get();

						if( browser != null )
						{
							InputStream stream=browser.getInputStream( codeBase );
							System.out.println( new StringBuffer( "Loading from: [" ).append(
								codeBase ).append( ']' ).toString() );
							return stream;
						}
					}
					return codeBase.openStream();
				}
				catch( IOException e )
				{
					except=e;
				}
			}
		}

		throw except !=null?except:
				new IOException( new StringBuffer( "File " ).append( file ).append(
					"in CodeBases not found" ).toString() );
	}

	static CodeBases create(URL codeBase,String codeBasePaths)
	{
		instance=new CodeBases(codeBase,codeBasePaths);
		return instance;
	}

	/**
	 * Opens and closes a stream through BrowserStuff for each base to probe for the file,
	 * returning the first resolved URL that opens, or null; it relies on BrowserStuff.get()
	 * returning an instance whenever the list is non-empty.
	 */
	URL getResource(String fileName)
	{
		BrowserStuff browser=BrowserStuff.get();

		for(int i=0;i<codeBases.length;i++)
		{
			try
			{
				URL codeBase=codeBases[i];
				URL resourceURL=new URL(codeBase,fileName);
				InputStream stream=browser.getInputStream(resourceURL);

				stream.close();
				return resourceURL;
			}
			catch(IOException ee)
			{
				// not available in this code base, try the next one
			}
		}
		return null;
	}
}
