import javax.microedition.rms.RecordStore;

// Keeps the folder that was open at exit, so the next start opens it again
public class rms
{
	public static String load(){
		try{
			RecordStore rs=RecordStore.openRecordStore("path",true);
			String s=rs.getNumRecords()>0 ? new String(rs.getRecord(1),"UTF-8") : "file:///";
			rs.closeRecordStore();
			return s;
		}
		catch(Exception e){
			return "file:///";}
	}

	public static void save(String path){
		try{
			RecordStore rs=RecordStore.openRecordStore("path",true);
			byte[] b=path.getBytes("UTF-8");
			if(rs.getNumRecords()>0) rs.setRecord(1,b,0,b.length);
			else rs.addRecord(b,0,b.length);
			rs.closeRecordStore();
		}
		catch(Exception e){}
	}
}
