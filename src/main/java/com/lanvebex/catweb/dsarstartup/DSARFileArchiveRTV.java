/*
 * Treats the inherited codeBase URL's file part as a directory, listing its .dsar archives and
 * reading one archive's entries by joining directory and name, both through ArchiveHelper.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

class DSARFileArchiveRTV extends ArchiveRTV
{
	String[] getAllNames() throws IOException
	{
		return ArchiveHelper.getAllNames( codeBase.getFile(),
										  ".dsar" );
	}

	Vector getAllEntries( String fileName ) throws IOException
	{
		String	dirName	= codeBase.getFile();
		String	dsarPath = new StringBuffer( dirName ).append( File.separatorChar ).append( fileName ).toString();

		return ArchiveHelper.getDSarFileEntries( dsarPath );
	}
}
