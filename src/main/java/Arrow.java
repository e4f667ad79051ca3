/**
 * Holds an arrow's float position and direction byte, overwritten together by set.
 */
public class Arrow {
	float x,y;
	byte dir;
	final void set(float x,float y,byte dir){
		this.x=x;this.y=y;
		this.dir=dir;
	}
}
