// Replaces strings inside the bytes of a class file
public class ClassUtil
{
	static boolean find;

	// Every occurrence of from's bytes becomes to's bytes, which have the same length. A from that
	// begins with U+FF1A matches only a whole constant-pool string: right after a CONSTANT_Utf8 tag
	// (1) and its two-byte length.
	public static byte[] classReplace(byte[] data, String from, String to, boolean all){
		boolean whole=from.charAt(0)=='\uff1a';
		byte[] f=from.substring(whole?1:0).getBytes(), t=to.getBytes(), out=new byte[data.length];
		System.arraycopy(data,0,out,0,data.length);
		find=false;
		for(int i=whole?3:0; i+f.length<=out.length; i++){
			int j=0;
			while(j<f.length&&out[i+j]==f[j]) j++;
			if(j<f.length || whole&&(out[i-3]!=1||out[i-2]!=(byte)(f.length>>8)||out[i-1]!=(byte)f.length)) continue;
			System.arraycopy(t,0,out,i,t.length);
			find=true;
		}
		return out;
	}

	// Whether the last classReplace replaced anything
	public static boolean isFind(){
		return find;
	}
}
