package mamun.microedition.lcdui;

// The list of files that M shows
public class List extends javax.microedition.lcdui.List
{
	public List(String title, int listType){
		super(title, listType);
	}
}
