/*
 * Lists the device's folders and archives and rewrites a chosen archive, on a background thread,
 * into a copy in a subfolder of the current directory. initList fills the list from path or from
 * the file-system roots. upLevel trims path back one segment. Both use restoreName and the upLevel
 * flag to reselect the folder just left. archiveReplace runs each .class entry through
 * ClassUtil.classReplace for five string pairs, then compressPackage adds the classes of a bundled
 * archive and closes the output, with progress, memory and errors shown on the result form.
 */
import cn.agrj.rsRk.zip.ZipEntry;
import cn.agrj.rsRk.zip.ZipInputStream;
import cn.agrj.rsRk.zip.ZipOutputStream;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet implements CommandListener
{
	public List list;
	Ticker ticker;
	/**
	 * fileName is the picked archive's list entry; restoreName is the row to reselect after a
	 * refresh or a move up.
	 */
	String fileName, restoreName;
	/**
	 * Current directory URL; folder entries end in "/", so they can be appended directly to
	 * descend.
	 */
	StringBuffer path;
	/**
	 * img returns null for a missing resource, so rows then show without an icon.
	 */
	Image zipIcon=img("/zi."), folder=img("/fo."), driver=img("/dri.");
	public Form result=new Form("Результат"), about = new Form("О проге");
	public Gauge gauge, memory;
	public Command cBack = new Command("Назад",Command.BACK,2), cExit = new Command("Выход",Command.EXIT,99), cOk=new Command("Старт",Command.OK,1),
					cShow=new Command("Просмотр результа",Command.SCREEN,0x27),
					cUpdate=new Command("Обновление",Command.SCREEN,3), cAbout=new Command("О проге",Command.SCREEN,2);
	public static M midlet;
	public static Display display;
	/**
	 * Set just before an initList call that should reselect restoreName; initList clears it again.
	 */
	boolean upLevel;

	public M(){
		gauge=new Gauge("Процесс: ",false,100,1);
		memory=new Gauge("Память: ",false,100,1);
		result.append(gauge); result.append(memory);
		result.addCommand(cBack);
		result.setCommandListener(this);
		// The directory is restored from rms here and saved back in destroyApp.
		path=new StringBuffer(rms.load());
		ticker = new Ticker(path.toString());
		list = new List("",Choice.IMPLICIT);
		list.setTicker(ticker);
		list.addCommand(cBack);
		list.addCommand(cExit);
		list.addCommand(cAbout);
		list.addCommand(cUpdate);
		list.addCommand(cShow);
		list.setCommandListener(this);
		about.append("Автор: AuthorOne\nAntijoystic Script Автор: Unknown\n\nAntijoystic Embedder Mod By ModderOne\nПеревод: translator.example");
		about.addCommand(cBack);
		about.setCommandListener(this);
		upLevel=false;
		restoreName="";
		initList(path.toString());
		midlet=this;
		Display.getDisplay(midlet).setCurrent(list);
	}

	public static Image img(String r){
		try{
			return Image.createImage(r);
		}
		catch(Exception e){
			return null;}
	}
	public void startApp()
	{
	
	}
	public void pauseApp()
	{
	
	}
	public void destroyApp(boolean unconditional)
	{
	
		rms.save(path.toString());
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (d==list){
			if(c==List.SELECT_COMMAND){
				int id=list.getSelectedIndex();
				restoreName=list.getString(id);
				// Checked before id==0 because in the roots list row 0 is a root ending in "/",
				// which must be entered rather than treated as the up row.
				if (list.getString(id).endsWith("/")){
					path.append(list.getString(id));
					initList(path.toString());
					ticker.setString(path.toString());
				}
				else if(id==0) upLevel();
				else{
					fileName=list.getString(id);
					result.deleteAll();
					result.append(gauge); result.append(memory);
					Display.getDisplay(midlet).setCurrent(result);
					// The archive work runs on its own thread so the UI thread stays free and the
					// gauges can repaint.
					new Thread(new Runnable() {public void run() {archiveReplace(); System.gc();}}).start();
				}
			}
			else if(c==cExit) {destroyApp(false); notifyDestroyed();}
			else if(c==cBack) upLevel();
			else if(c==cAbout) Display.getDisplay(midlet).setCurrent(about);
			else if(c==cUpdate){
				// Refreshes the listing while keeping the row named restoreName selected.
				upLevel=true;
				initList(path.toString());
				return;
			}
			else if(c==cShow) Display.getDisplay(midlet).setCurrent(result);
		}else if(d==result) Display.getDisplay(midlet).setCurrent(list);
		else Display.getDisplay(midlet).setCurrent(list);
	}

	// Goes one directory up and remembers the folder just left so it can be reselected
	public void upLevel() {
		StringBuffer path1=new StringBuffer(path.toString());
		if(path.toString().endsWith("//")) return;
		path.delete(path.length()-1, path.length());
		restoreName=path.delete(0, path.toString().lastIndexOf('/')+1).toString().concat("/");
		path.delete(0, path.length()).append(path1.toString());
		path.delete(path.length()-1, path.length());
		path.delete(path.toString().lastIndexOf('/')+1, path.length());
		if (!path.toString().endsWith("//")){
			ticker.setString(path.toString());
			upLevel=true;
			initList(path.toString());
		} else{
			ticker.setString(path.toString());
			upLevel=true;
			initList("file:///");
		}
	}

	public void initList(String path) {
		int id=0; Enumeration e; int i=0;
		try{
			if(!path.equals("file:///")){
				FileConnection fc = (FileConnection) Connector.open(path);
				try{e=fc.list();}finally{fc.close();}
				list.deleteAll();
				list.append("/...",null);
			}
			else{
				e=FileSystemRegistry.listRoots();
				list.deleteAll();
				// The roots' list has no "/..." row, so its entries are counted from 0.
				i=-1;
			}
			while (e.hasMoreElements()) {
				String name=e.nextElement().toString();
				// i tracks the row index of name: with the "/..." row at 0, the first listed entry
				// is row 1; entries that are not shown undo the increment.
				i++;
				if(name.endsWith(".jar") || name.endsWith(".zip")||name.endsWith("_jar")) list.append(name,zipIcon);
				else if(name.endsWith(":/")) list.append(name,driver);
				else if (name.endsWith("/")) list.append(name,folder);
				else i--;
				if(upLevel&&name.equals(restoreName)) id=i;
			}
		}
		catch (Exception e1){}
		// id stays 0 when restoreName was not found or no reselect was asked for.
		list.setSelectedIndex(id, true);
		upLevel=false;
		System.gc();
	}

	private void archiveReplace(){
		try
		{
			ZipInputStream zis = new ZipInputStream(path.toString().concat(fileName));
			result.append(path.toString().concat(fileName).concat("\n"));
			// Buffer of 0xa000, that is 40960 bytes.
			zis.setBufsize(0xa000);
			newdir(path.toString().concat("ModderOne/"));
			// Any earlier output of the same name is removed before the new archive is written.
			delete(path.toString().concat("ModderOne/").concat(fileName));
			ZipOutputStream zos = new ZipOutputStream(path.toString().concat("ModderOne/").concat(fileName));
			zos.setBufsize(0xa000);
			// Method 8 is DEFLATE in the ZIP format, here at the highest level, 9.
			zos.setLevel(9); zos.setMethod(8);
			ZipEntry entry = null;
			byte[] data = null;
			gauge.setMaxValue(100); int t=0; int n=0, r=0;
			String input[] = {"\uff1apaint",
					"keyPressed",
					"keyReleased",
					"keyRepeated",
					"javax/microedition/lcdui/Canvas",
			};
			String output[] = {"paiNT",
					"keyPressED",
					"keyReleasED",
					"keyRepeatED",
					"javay/microedition/lcdui/Mamun7",
			};
			
			while (null!=(entry = zis.getNextEntry()))
			{
				memory.setMaxValue((int)Runtime.getRuntime().totalMemory()); memory.setValue((int)Runtime.getRuntime().freeMemory());
				n++;
				data = zis.getNextData();
				if (entry.name.endsWith(".class"))
				{          
					gauge.setValue(t++);
					// The entry count is not known in advance, so the gauge cycles through 0 to
					// 99.
					if(t==100) t=0;
					boolean ret = false;
					byte[] im=new byte[data.length];
					for (int i = 0; i < input.length; i++)
					{
						// im keeps the bytes from before this pair, so a pair that matches nothing
						// leaves data as it was; ret records whether any pair matched.
						System.arraycopy(data, 0, im, 0, data.length);
						data = ClassUtil.classReplace(data, input[i], output[i], false);
						// nothing replaced: go back to the saved bytes
						if (!ClassUtil.isFind()) {
							data=new byte[im.length];
							System.arraycopy(im,0,data,0,im.length);
						}else ret=true;
					}
					
					zos.putNextEntry(entry.name);
					zos.write(data);
					zos.closeEntry();
					// r counts changed classes, n counts every entry read.
					if(ret) {result.append(entry.name.concat(" Ок\n")); r++;}
				}
				else
				{
					// Entries other than classes are copied as they are from the input stream.
					zos.putFooEntry(entry,zis);
				}
			}
			zis.close(); gauge.setValue(100);
			result.append("Найденные файлы: ".concat(String.valueOf(r)).concat(" \nНа ")
					.concat(String.valueOf(n)).concat(" Заменено").concat("\n ")
					.concat(path.toString()).concat(fileName));
			System.gc();
			// zos is still open here; compressPackage writes the remaining entries and closes it.
			compressPackage(zos);
		}
		catch(Exception e){
			result.append(e.toString().concat("\n ").concat(String.valueOf(e.getMessage())));}
		System.gc();
	}

	// Copies the classes of the bundled mod archive into the output package and closes it
	public void compressPackage(ZipOutputStream zos) {
		try{
			result.append("\n\nОбработано….\n\n");
			// The bundled archive is read as a resource from the application's own jar.
			ZipInputStream _zis = new ZipInputStream("".getClass().getResourceAsStream("/ModderOneMod."));
			ZipEntry _entry = null;
			while (null != (_entry = _zis.getNextEntry())) {
				if (_entry.name.endsWith(".class")) {
					// Only .class entries of the bundled archive are added to the output.
					zos.putFooEntry(_entry, _zis);
					result.append(_entry.name.concat(" Ок\n"));
					}
			}
			_zis.close();
			zos.close();
			result.append("\n\nУспешно!\n\n");
		}catch(Exception e) {
			result.append(e+"\n ".concat(String.valueOf(e.getMessage())));}		
	}

	public void newdir(String dirPath)
	{
		try
		{
			FileConnection f = (FileConnection)Connector.open(dirPath);
			// An existing folder is kept; only a missing one is created.
			if (!f.exists())
			{
				f.mkdir();
			}f.close();
		}catch (Exception e){
			result.append(e.toString().concat("\n ").concat(String.valueOf(e.getMessage())));}
	}
	public void delete(String newPath)
	{
		try
		{
			FileConnection f = (FileConnection)Connector.open(newPath);
			// Nothing is done when the file does not exist; errors are shown on the result form.
			if (f.exists())
			{
				f.delete();
			}f.close();
		}catch (Exception e){
			result.append(e.toString().concat("\n ").concat(String.valueOf(e.getMessage())));
		}
	}
}
