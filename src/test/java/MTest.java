import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.*;

import javax.microedition.lcdui.*;
import javay.microedition.lcdui.Mamun7;

import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real M in MicroEmulator, the way its host does, and uses it through its screens
public class MTest
{
	static final File FS=new File(System.getProperty("user.home"),".microemulator/filesystem"), GAMES=new File(FS,"c/games");
	CommandListener m;
	List list;

	@BeforeClass
	public static void files() throws Exception{
		new File(FS,"e").mkdirs();
		GAMES.mkdirs();
		for(String name: new String[]{"c/a.zip","c/b_jar","c/notes.txt"}) new FileOutputStream(new File(FS,name)).close();
		ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(new File(GAMES,"game.jar")));
		zos.putNextEntry(new ZipEntry("G.class"));
		zos.write(bytes(G.class.getResourceAsStream("G.class")));
		zos.putNextEntry(new ZipEntry("readme.txt"));
		zos.write("hello".getBytes());
		zos.close();
	}

	@Before
	public void start() throws Exception{
		Headless.main(new String[]{"--rms","file","--impl","org.microemu.cldc.file.FileSystem","M"});
		m=(CommandListener)MIDletBridge.getCurrentMIDlet();
		list=(List)field("list");
	}

	// Each test starts with no folder saved and with no new.zip
	@After
	public void forget(){
		new File(FS,"../suite-null/path.rs").delete();
		new File(GAMES,"new.zip").delete();
	}

	static byte[] bytes(InputStream in) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		for(int b; (b=in.read())!=-1;) out.write(b);
		return out.toByteArray();
	}

	Object field(String name) throws Exception{
		return m.getClass().getField(name).get(m);
	}

	void command(String name, Displayable d) throws Exception{
		m.commandAction((Command)field(name),d);
	}

	void select(String name){
		for(int i=0; i<list.size(); i++) if(list.getString(i).equals(name)) list.setSelectedIndex(i,true);
		assertEquals(name,list.getString(list.getSelectedIndex()));
		m.commandAction(List.SELECT_COMMAND,list);
	}

	Set<String> shown(){
		Set<String> names=new HashSet<String>();
		for(int i=0; i<list.size(); i++) names.add(list.getString(i));
		return names;
	}

	String selected(){
		return list.getString(list.getSelectedIndex());
	}

	// The display changes on the emulator's own thread
	void assertShown(Object d) throws Exception{
		Display display=Display.getDisplay((javax.microedition.midlet.MIDlet)m);
		for(int i=0; i<100&&display.getCurrent()!=d; i++) Thread.sleep(20);
		assertSame(d,display.getCurrent());
	}

	@Test
	public void startsAtTheRootsThenAtTheFolderSavedOnExit() throws Exception{
		assertEquals(new HashSet<String>(Arrays.asList("c/","e/")),shown());
		select("c/");
		select("games/");
		command("cExit",list);
		start();
		assertEquals("file:///c/games/",list.getTicker().getString());
		assertTrue(shown().contains("game.jar"));
	}

	@Test
	public void browsesFoldersAndArchivesAndGoesUpToTheFolderLeft() throws Exception{
		select("c/");
		assertEquals(new HashSet<String>(Arrays.asList("/...","a.zip","b_jar","games/")),shown());
		select("games/");
		select("/...");
		assertEquals("games/",selected());
		command("cBack",list);
		assertEquals("c/",selected());
		command("cBack",list);
		assertEquals("c/",selected());
		assertEquals(2,list.size());
	}

	@Test
	public void refreshShowsWhatChanged() throws Exception{
		select("c/");
		select("games/");
		new FileOutputStream(new File(GAMES,"new.zip")).close();
		command("cUpdate",list);
		assertTrue(shown().contains("new.zip"));
	}

	@Test
	public void aboutAndResultGoBackToTheList() throws Exception{
		for(String[] pair: new String[][]{{"cAbout","about"},{"cShow","result"}}){
			command(pair[0],list);
			assertShown(field(pair[1]));
			command("cBack",(Form)field(pair[1]));
			assertShown(list);
		}
	}

	String patch(String name, String last) throws Exception{
		select(name);
		Form result=(Form)field("result");
		assertShown(result);
		for(long end=System.currentTimeMillis()+20000; System.currentTimeMillis()<end; Thread.sleep(100)){
			String text="";
			for(int i=2; i<result.size(); i++) text+=((StringItem)result.get(i)).getText();
			if(text.endsWith(last)) return text;
		}
		throw new AssertionError(last);
	}

	@Test
	public void patchesTheGameIntoModderOne() throws Exception{
		File out=new File(GAMES,"ModderOne/game.jar");
		out.getParentFile().mkdirs();
		new FileOutputStream(out).close();
		// An archive cut short in an entry's name fails with an exception that has no message
		FileOutputStream cut=new FileOutputStream(new File(GAMES,"new.zip"));
		cut.write(bytes(new FileInputStream(new File(GAMES,"game.jar"))),0,33);
		cut.close();
		select("c/");
		select("games/");
		patch("new.zip","java.io.EOFException\n null");
		String text=patch("game.jar","Успешно!\n\n");
		assertTrue(text, text.contains("G.class Ок\nНайденные файлы: 1 \nНа 2 Заменено"));
		ZipFile zip=new ZipFile(out);
		assertEquals("hello",new String(bytes(zip.getInputStream(zip.getEntry("readme.txt")))));
		assertNotNull(zip.getEntry("javay/microedition/lcdui/Mamun7.class"));
		String game=new String(bytes(zip.getInputStream(zip.getEntry("G.class"))),"ISO-8859-1");
		zip.close();
		assertTrue(game.contains("javay/microedition/lcdui/Mamun7") && game.contains("paiNT") && game.contains("keyPressED") && game.contains("repaint"));
		assertFalse(game.contains("javax/microedition/lcdui/Canvas") || game.contains("keyPressed"));
	}

	@Test
	public void thePadReachesThePatchedGame() throws Exception{
		select("c/");
		select("games/");
		patch("game.jar","Успешно!\n\n");
		URLClassLoader loader=new URLClassLoader(new URL[]{new File(GAMES,"ModderOne/game.jar").toURI().toURL()},null){
			protected Class<?> findClass(String name) throws ClassNotFoundException{
				return name.equals("G") ? super.findClass(name) : MTest.class.getClassLoader().loadClass(name);
			}
		};
		Canvas game=(Canvas)loader.loadClass("G").newInstance();
		Method paint=Mamun7.class.getDeclaredMethod("paint",Graphics.class), press=Mamun7.class.getDeclaredMethod("pointerPressed",int.class,int.class);
		paint.setAccessible(true);
		press.setAccessible(true);
		paint.invoke(game,Image.createImage(game.getWidth(),game.getHeight()).getGraphics());
		int size=game.getWidth()/8;
		press.invoke(game,size+1,game.getHeight()-3*size+1);
		press.invoke(game,game.getWidth()/2,0);
		assertEquals("painted "+game.getKeyCode(Canvas.UP)+" ",game.getClass().getField("log").get(game));
	}

	@Test
	public void classReplaceMatchesWholeStringsOnlyWhereAsked(){
		byte[] data={1,0,5,'p','a','i','n','t',1,0,7,'r','e','p','a','i','n','t'};
		assertEquals(new String(new byte[]{1,0,5,'p','a','i','N','T',1,0,7,'r','e','p','a','i','n','t'}),new String(ClassUtil.classReplace(data,"\uff1apaint","paiNT",false)));
		assertTrue(ClassUtil.isFind());
		assertEquals("repaiNT",new String(ClassUtil.classReplace(data,"paint","paiNT",false),11,7));
		assertEquals(new String(data),new String(ClassUtil.classReplace(data,"\uff1aprint","priNT",false)));
		assertFalse(ClassUtil.isFind());
	}
}
