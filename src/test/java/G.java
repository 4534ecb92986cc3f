import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The canvas of the game that the tests zip and have M patch
public class G extends Canvas
{
	public String log="";

	protected void paint(Graphics g){
		log+="painted ";
	}

	protected void keyPressed(int keyCode){
		log+=keyCode+" ";
		repaint();
	}
}
