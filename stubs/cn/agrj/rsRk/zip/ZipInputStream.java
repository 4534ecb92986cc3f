// Stand-in for the J2ME zip library that M was written against, which can't be had: the members M
// calls only, over java.util.zip.
package cn.agrj.rsRk.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// Reads the entries of an archive, one after another
public class ZipInputStream
{
	FileConnection fc;
	java.util.zip.ZipInputStream in;
	byte[] data;

	public ZipInputStream(String url) throws IOException{
		fc=(FileConnection)Connector.open(url,Connector.READ);
		in=new java.util.zip.ZipInputStream(fc.openInputStream());
	}

	public ZipInputStream(InputStream is){
		in=new java.util.zip.ZipInputStream(is);
	}

	// java.util.zip buffers by itself
	public void setBufsize(int size){}

	// The next entry, or null at the end
	public ZipEntry getNextEntry() throws IOException{
		java.util.zip.ZipEntry e=in.getNextEntry();
		data=null;
		if(e==null) return null;
		ZipEntry entry=new ZipEntry();
		entry.name=e.getName();
		return entry;
	}

	// The current entry's bytes, the same ones on each call
	public byte[] getNextData() throws IOException{
		if(data==null){
			ByteArrayOutputStream b=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			for(int n; (n=in.read(buf))!=-1;) b.write(buf,0,n);
			data=b.toByteArray();
		}
		return data;
	}

	public void close() throws IOException{
		in.close();
		if(fc!=null) fc.close();
	}
}
