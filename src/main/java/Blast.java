/**
 * Holds a blast's float position; set overwrites both coordinates at once.
 */
public class Blast {
	float x,y;
	final void set(float x,float y,int level){
		this.x=x;this.y=y;
	}

}
