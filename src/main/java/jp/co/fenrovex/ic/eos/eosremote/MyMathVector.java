/*
 * Holds a 2D vector as start and end points and gives its direction in degrees, either alone or
 * relative to another vector.
 */
package jp.co.fenrovex.ic.eos.eosremote;

public class MyMathVector {
	//ベクトルクラス
	float	y1;	//ベクトルの終点のy
	float	x1;	//ベクトルの終点のx
	float	y0;	//ベクトルの始点のy
	float	x0;	//ベクトルの始点のx

	//コンストラクタ
	public MyMathVector(){
		set(0,0,0,0);
	}

	//コンストラクタ
	public MyMathVector(float ix1,float iy1){
		set(0,0,ix1,iy1);
	}

	//コンストラクタ
	public MyMathVector(float ix0,float iy0,float ix1,float iy1){
		set(ix0,iy0,ix1,iy1);
	}

	//セットメソッド
	public void set(float ix0,float iy0,float ix1,float iy1)
	{
		x0=ix0;
		y0=iy0;
		x1=ix1;
		y1=iy1;
	}

	float	vectorX()
	{
		return	x1-x0;
	}
	float	vectorY()
	{
		return	y1-y0;
	}

	//ベクトルの絶対角度を返すメソッド
	float	getAngle(){//絶対角度
		double	resultAngle=0;
		float	vx=vectorX();
		float	vy=vectorY();
		//定義通りに求めると、角度は0~180°になる
		double	cos=vx/Math.sqrt(((double)vx*vx)+((double)vy*vy));
		// acos gives only 0 to 180, so the sign of vy picks the half: (0,-1) gives 90 here and 270
		// after the check below. A zero-length vector gives NaN.
		resultAngle=Math.acos(cos)/Math.PI*180;

		//Y座標がベクトルのY0座標より小さい（例えばベクトルがX軸と平行でY座標の小さい端点がX0座標より大きく始点の場合）場合0度を超えているので360度から引いてあげる
		if(vy<0){
			resultAngle=360-resultAngle;
		}
		return	(float)resultAngle;
	}

	//このベクトルと指定のベクトルの絶対角度の差（-180度～180度の範囲）を返すメソッド
	float	getAngle(MyMathVector baseVector){
		float resultAngle=getAngle()-baseVector.getAngle();
		if((0<=resultAngle)&&(resultAngle<180))
		{
			//OK
		}else
		{
			//180度以上なら180度を引くことで-180度以上にする
			//180度以上のベクトルについては,=180度O,-180度としてを計算させる

			float	angleN=getAngle();
			// Both angles are first moved into the -180 to 180 range. With this at 10 and the base
			// at 350, the result is 10 minus -10, which is 20.
			float	angleS=baseVector.getAngle();
			if(angleN>=180)
			{
				angleN=(360-angleN)*-1;
			}
			if(angleS>=180)
			{
				angleS=(360-angleS)*-1;
			}
			resultAngle=angleN-angleS;
		}
		if(resultAngle>=180)
		{
			resultAngle=(360-resultAngle)*-1;
		}
		return resultAngle;
	}
}
