/**
 * Position and speed of one ball; set starts a new flight, so hold and bounces start over.
 */
public class Ball {
	float x,y,vx,vy;
	int hold,bounces;
	final void set(float x,float y,float vx,float vy){
		this.x=x;this.y=y;
		this.vx=vx;this.vy=vy;
		hold=0;bounces=0;
	}
}
