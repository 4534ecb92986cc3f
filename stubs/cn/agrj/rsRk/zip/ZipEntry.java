// Stand-in for the J2ME zip library that M was written against, which can't be had: the members M calls only.
package cn.agrj.rsRk.zip;

// An entry of an archive
public class ZipEntry
{
	public String name;
}
