package javay.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The canvas that a patched game's Canvas classes extend: it draws an on-screen pad over the game
// and hands a touch on the pad to the game as that button's key
public abstract class Mamun7 extends Canvas
{
	// The pad's buttons: their game actions, and their cells, counted from the left (from the right
	// where negative) and from the top of a pad three buttons high at the bottom of the canvas
	static final int[] ACTION={UP, DOWN, LEFT, RIGHT, FIRE}, COL={1,1,0,2,-2}, ROW={0,2,1,1,1};
	int pressed;

	protected void paiNT(Graphics g){}
	protected void keyPressED(int keyCode){}
	protected void keyReleasED(int keyCode){}
	protected void keyRepeatED(int keyCode){}

	protected void paint(Graphics g){
		paiNT(g);
		g.setColor(0x808080);
		for(int i=0; i<ACTION.length; i++) g.drawRect(x(i),y(i),size()-1,size()-1);
	}

	protected void keyPressed(int keyCode){
		keyPressED(keyCode);
	}

	protected void keyReleased(int keyCode){
		keyReleasED(keyCode);
	}

	protected void keyRepeated(int keyCode){
		keyRepeatED(keyCode);
	}

	protected void pointerPressed(int x, int y){
		for(int i=0; i<ACTION.length; i++)
			if(x>=x(i)&&x<x(i)+size()&&y>=y(i)&&y<y(i)+size()) keyPressED(pressed=getKeyCode(ACTION[i]));
	}

	protected void pointerReleased(int x, int y){
		if(pressed!=0) keyReleasED(pressed);
		pressed=0;
	}

	int size(){
		return getWidth()/8;
	}

	int x(int i){
		return (COL[i]<0 ? getWidth() : 0)+COL[i]*size();
	}

	int y(int i){
		return getHeight()-(3-ROW[i])*size();
	}
}
