// Stand-in for the J2ME zip library that M was written against, which can't be had: the members M
// calls only, over java.util.zip.
package cn.agrj.rsRk.zip;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// Writes a new archive into a file
public class ZipOutputStream
{
	FileConnection fc;
	java.util.zip.ZipOutputStream out;

	public ZipOutputStream(String url) throws IOException{
		fc=(FileConnection)Connector.open(url);
		fc.create();
		out=new java.util.zip.ZipOutputStream(fc.openOutputStream());
	}

	// java.util.zip buffers by itself
	public void setBufsize(int size){}

	public void setLevel(int level){
		out.setLevel(level);
	}

	// 8 is deflated
	public void setMethod(int method){
		out.setMethod(method);
	}

	public void putNextEntry(String name) throws IOException{
		out.putNextEntry(new java.util.zip.ZipEntry(name));
	}

	public void write(byte[] data) throws IOException{
		out.write(data);
	}

	public void closeEntry() throws IOException{
		out.closeEntry();
	}

	// Writes the entry that zis stands at, with its data
	public void putFooEntry(ZipEntry entry, ZipInputStream zis) throws IOException{
		putNextEntry(entry.name);
		write(zis.getNextData());
		closeEntry();
	}

	public void close() throws IOException{
		out.close();
		fc.close();
	}
}
