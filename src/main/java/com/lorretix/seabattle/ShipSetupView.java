/*
 * Lets a player place a fleet on a square grid by dragging ships from a tray, then hands the fleet
 * to a listener. All geometry comes from changeSize, which derives it from the view size and field
 * size: cell_size, the grid's vertical offset, the tray rectangle and four button rectangles.
 * Touch handling is split across actionDown, actionMove and actionUp. They share the drag flag and
 * one pressed flag per button, so a button acts only when both press and release land on it. Each
 * placement advances currentSetupShipIndex, which picks the next ship type and decides whether the
 * tray or the finish button is shown.
 */
package com.lorretix.seabattle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorretix.seabattle.BattleSea.GameType;
import com.lorretix.seabattle.Ship.ShipType;

public class ShipSetupView extends View{
	/**
	 * Called from actionUp only when the finish button is pressed and released on it, with the
	 * field's ship array and the id given to setUserID.
	 */
	interface OnFinishedSetupShipsListener{

        void onFinished(Ship[] ships,int userID);
    }
	private int userID;
    private OnFinishedSetupShipsListener listener;
    public void setOnFinishedSetupShipListener(OnFinishedSetupShipsListener listener){
        this.listener=listener;
    }

    public void setUserID(int userID){
        this.userID=userID;
    }

	/**
	 * Margins as fractions of the view size; LEFT_P at 0 puts the grid flush left, and changeSize
	 * overwrites TOP_P to centre the grid vertically.
	 */
	private float TOP_P=0.01f;
	private float LEFT_P=0;
	private float BOTTOM_P=0.01f;
	private float RIGHT_P=0.01f;
	private float LEFT_P2;
	private Paint paint;
	/**
	 * Side of one cell in pixels, truncated to a whole number in changeSize.
	 */
	private float cell_size;
	private Paint paintLine;
    private Paint paintCrosses;
	private Paint paintWater;
	private Paint paintShip;
	private Paint paintTestShip;
	private Paint paintFog;
    private Paint paintShipDrag;
	private int viewHeight;
	private int viewWidth;
	private BattleSea.GameType gameType;
	int fieldSize=BattleSea.FIELD_SIZE_CLASSIC;
	private Field field=new Field(fieldSize);//! поле отображения
	
	Bitmap bmp_rotate;
	Bitmap bmp_reset;
	Bitmap bmp_randomSetup;
	Bitmap bmp_finish;

    Bitmap bmp_crarrier;
    Bitmap bmp_boat;
	
	/**
	 * Tray rectangle for the ship now being placed; defineRects puts it beside the grid, and
	 * actionMove moves it under the finger while dragging.
	 */
	Rect rects = new Rect();
	Rect btn_rotate= new Rect();
	Rect btn_reset= new Rect();
	Rect btn_finish= new Rect();
	Rect btn_randomSetup= new Rect();
	int currentSetupShipIndex=0;//! какой корабль в данный момент мы размещаем
	/**
	 * Kept in step with currentSetupShipIndex through getShipTypeFromIndex; its value sets the
	 * tray's length in cells.
	 */
	ShipType currentSetupShipType=ShipType.CARRIER;
	boolean isCurrentSetupShipVertical=false;
	boolean isDraggingShip=false;
    int dragX;
    int dragY;
    private float touchX;
    private float touchY;
	
	/**
	 * Each flag records that a press began on that button, so actionUp can undo the 2-pixel shift
	 * and act only if the release is also inside it.
	 */
	boolean isBtnRotatePressed=false;
	boolean isBtnResetPressed=false;
	boolean isBtnFinishPressed=false;
	boolean isBtnRandomSetupPressed=false;
	int draggingShipType;

	/**
	 * Rebuilds the field at the size for the game type, dropping any placed ships; STRATEGY and
	 * HONEST share one size. cell_size and the rectangles are recomputed only in changeSize, so
	 * they follow the new size at the next size change.
	 */
	public void setGameType(GameType gameType){
		switch(gameType){
		case CLASSIC:
			fieldSize=BattleSea.FIELD_SIZE_CLASSIC;
			break;
		case STRATEGY:
		case HONEST:
			fieldSize= BattleSea.FIELD_SIZE_HONEST;
			break;
		}
		field=new Field(fieldSize);

	}
	public ShipSetupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}

	public ShipSetupView(Context context, AttributeSet attrs) {
		super( context,attrs);
		initView();
	}

	public ShipSetupView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Width and height read here belong to a view not yet laid out, so the first changeSize gives
	 * provisional geometry that onSizeChanged later replaces with real dimensions.
	 */
	private void initView(){

		ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
				MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		
		viewHeight=getHeight();
		viewWidth=getWidth();
		paintLine=new Paint();
		paintLine.setColor((Color.parseColor("#ff00BFFF")));
		paintLine.setAlpha(80);
		changeSize(viewWidth, viewHeight);
		
		
		paintFog=new Paint();
		paintFog.setColor(Color.parseColor("#ff836FFF"));
		
		paintShip=new Paint();
		paintShip.setColor(Color.RED);	
		paintWater=new Paint();
		paintWater.setColor(Color.BLUE);	
		paintTestShip=new Paint();
		paintTestShip.setColor(Color.parseColor("#ff31B404"));	
		paintCrosses=new Paint();
		paintCrosses.setColor(Color.RED);
		paintCrosses.setStyle(Paint.Style.STROKE);
		paintCrosses.setStrokeWidth(3f);


        bmp_rotate=BitmapFactory.decodeResource(getResources(), R.mipmap.rotate);
        bmp_reset=BitmapFactory.decodeResource(getResources(), R.mipmap.skull);
        bmp_finish=BitmapFactory.decodeResource(getResources(), R.mipmap.next);
        bmp_randomSetup=BitmapFactory.decodeResource(getResources(), R.mipmap.dice);

        bmp_boat=BitmapFactory.decodeResource(getResources(), R.drawable.boat);
        bmp_crarrier=BitmapFactory.decodeResource(getResources(), R.drawable.carrier);


        paintShipDrag = new Paint();
        paintShipDrag.setStrokeWidth(1);
        paintShipDrag.setColor(Color.BLUE);
        paintShipDrag.setStyle(Paint.Style.STROKE);

	}
    
	private void changeSize(int w, int h){
		// Resizing cancels any drag, because defineRects rebuilds the tray at its home position.
		isDraggingShip=false;

		int a=w;
		if (w<h){
			a=w;
		}
		else{
			a=h;
		}
		// Example: a 1920×1080 view with a 10-cell field gives a=1080 and a 108-pixel cell.
		cell_size=(int)((1f-2f*LEFT_P)*a/(fieldSize));//размер ячейки, в зависимости от того, какая сторона экрана (высота или ширина) меньше
		viewWidth=w;
		viewHeight=h;
		LEFT_P2=LEFT_P*viewWidth+fieldSize*cell_size;
		// Fraction of the height left above the grid so it sits centred, 0.5×(1−grid/h). A
		// 1080-pixel grid in a 1200-pixel-high view gives 0.5×(1−0.9)=0.05, a 60-pixel top gap.
		TOP_P=(0.5f*(1-(float)fieldSize*cell_size/h));
		// Both rectangle builders read cell_size and TOP_P, so they must run after those are set.
		defineRects();
		defineButtonsRects();
		invalidate();
	}
	private void defineButtonsRects(){
		// Buttons start one cell right of the grid, in a row whose top is two cells above the
		// grid's bottom edge.
		float left=LEFT_P*viewWidth+fieldSize*cell_size+cell_size;
		float top=TOP_P*viewHeight+cell_size*(fieldSize-2);
		// The width right of the grid is split in fifths: three square buttons plus two
		// half-button gaps use four of them. Example: left 1188 in a 1920 view gives
		// round(732/5)=146, so rotate spans 1188–1334, reset 1407–1553 and random setup 1626–1772.
		int btnSize=Math.round((viewWidth-left)/5f);
		btn_rotate.left=(int)(left);
		btn_rotate.top=(int)(top);
		btn_rotate.bottom=btn_rotate.top+btnSize;
		btn_rotate.right=btn_rotate.left+btnSize;
		
		btn_reset.left=btn_rotate.right+btnSize/2;
		btn_reset.top=(int)(top);
		btn_reset.bottom=btn_reset.top+btnSize;
		btn_reset.right=btn_reset.left+btnSize;

		btn_randomSetup.left=btn_reset.right+btnSize/2;
		btn_randomSetup.top=(int)(top);
		btn_randomSetup.bottom=btn_randomSetup.top+btnSize;
		btn_randomSetup.right=btn_randomSetup.left+btnSize;
		
		// Finish is a square whose side is btnSize plus two cells, centred on half the grid height
		// measured from the view top without TOP_P. With btnSize 146 and cell 108 it spans
		// 1334–1696, a width of 362, with top 540−181=359.
		btn_finish.left=(int)(btnSize+left);
		btn_finish.right=(int)((btnSize+cell_size)*2f+left);
		btn_finish.top=(int)(cell_size*fieldSize/2f-btn_finish.width()/2);
		btn_finish.bottom=btn_finish.top+btn_finish.width();
	}
	private void defineRects(){
		float left=LEFT_P*viewWidth+fieldSize*cell_size+cell_size;
		float top=TOP_P*viewHeight+cell_size;

		rects.left	= (int)(left);
		rects.top	= (int)(top);
		// The tray's long side follows the orientation flag and is the ship type's value in cells.
		if (isCurrentSetupShipVertical){
			rects.right	= (int)(rects.left+cell_size);
			rects.bottom	= (int)(rects.top+currentSetupShipType.value*cell_size);
		}
		else{
			rects.right	= (int)(rects.left+currentSetupShipType.value*cell_size);
			rects.bottom= (int)(rects.top+cell_size);
		}	
	}
	
	/**
	 * Draws fieldSize+1 lines in each direction at every multiple of cell_size from the grid
	 * origin, so the outer border is included.
	 */
	private void drawCells1(Canvas canvas){
		for (int i = 0; i <= fieldSize; i++) {

			for (int j = 0; j <= fieldSize; j++) {

				canvas.drawLine((LEFT_P*viewWidth),(TOP_P*viewHeight)+(j)*cell_size, 
						(LEFT_P*viewWidth)+(fieldSize)*cell_size,(TOP_P*viewHeight)+(j)*cell_size, paintLine);
				canvas.drawLine((LEFT_P*viewWidth)+(i)*cell_size,(TOP_P*viewHeight), 
						(LEFT_P*viewWidth)+(i)*cell_size,(TOP_P*viewHeight)+(fieldSize)*cell_size, paintLine);
			}
		}
	}
	
	
	private void drawShipsOut(Canvas canvas){
		// The tray shows only while the index is 0 to 9; past that the fleet is complete.
		if (currentSetupShipIndex<=9){
			canvas.drawRect(rects, paintTestShip);
		}

		
	}
	
	private void drawField(Canvas canvas){
		if (field!=null){
			for (int i = 0; i < fieldSize; i++) {
				for (int j = 0; j < fieldSize; j++) {
					// i walks columns along x and j walks rows along y, matching
					// field.field[i][j]; any positive cell value is painted as a ship.
					float x=LEFT_P*viewWidth+i*cell_size;
					float y=TOP_P*viewHeight+j*cell_size;
					if (field.field[i][j] >0)
						canvas.drawRect(x, y, x+cell_size, y+cell_size,paintTestShip);
					else
						canvas.drawRect(x, y, x+cell_size, y+cell_size,paintFog);						
				}
			}
		}		
	}

	private void drawButtons(Canvas canvas){
		canvas.drawBitmap(bmp_rotate, null,btn_rotate,null);
		canvas.drawBitmap(bmp_reset, null,btn_reset,null);
		// Finish is drawn only once the index passes 9, the same condition actionDown requires
		// before it accepts a tap on it.
		if (this.currentSetupShipIndex>9){
			canvas.drawBitmap(bmp_finish, null,btn_finish,paintFog);
		}
		canvas.drawBitmap(bmp_randomSetup, null,btn_randomSetup,null);	

	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		changeSize(w,h);
	}
	@Override
	protected void  onDraw (Canvas canvas)
	{
		// Background first, then cells, then grid lines over them, then tray and buttons; drawing
		// cells after the lines would hide the lines.
		canvas.drawColor(Color.argb(100, 100, 50, 200));
		drawField(canvas);
		drawCells1(canvas);
		drawShipsOut(canvas);
        drawButtons(canvas);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isDraggingShip=false;
                break;
            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
        }
        // Returning true keeps this view receiving MOVE and UP for the gesture; every event
        // redraws, so the drag and button shifts show at once.
        invalidate();
        return true;
    }

    private void actionDown(MotionEvent event) {
        // The tray is tested before any button, so where they overlap a drag wins.
        if(rects.contains((int)event.getX(),(int)event.getY())	& (currentSetupShipIndex <= 9)){
            isDraggingShip=true;
            dragX = (int)(event.getX());
            // The ship's top is held half a cell above the finger, the same offset actionUp
            // subtracts when finding the drop cell.
            dragY = (int)(event.getY()-0.5f*cell_size);

        }
        else if (	btn_rotate.contains((int)event.getX(),(int)event.getY())){
            // The 2-pixel down-right shift gives a pressed look; actionUp shifts it back whether
            // or not the release lands inside.
            btn_rotate.offset(2, 2);
            isBtnRotatePressed=true;
        }
        else if (	btn_reset.contains((int)event.getX(),(int)event.getY())){
            btn_reset.offset(2, 2);
            isBtnResetPressed=true;
        }
        else if (	(currentSetupShipIndex>9) & btn_finish.contains((int)event.getX(),(int)event.getY())){
            btn_finish.offset(2, 2);
            isBtnFinishPressed=true;
        }
        else if (	btn_randomSetup.contains((int)event.getX(),(int)event.getY())){
            btn_randomSetup.offset(2, 2);
            isBtnRandomSetupPressed=true;
        }


    }
    private void actionMove(MotionEvent event) {
        if (isDraggingShip) {
            dragX = (int)(event.getX());
            dragY = (int)(event.getY() - 0.5f*cell_size);
            // offsetTo moves only the corner, so the tray keeps the size and orientation it had
            // before the drag.
            rects.offsetTo(dragX, dragY);
        }
    }

    private void actionUp(MotionEvent event) {
        if (isDraggingShip) {
            isDraggingShip=false;
            float x=event.getX();
            float y=event.getY();
            // The drop cell is the rounded offset of the ship's corner from the grid origin; its top
            // is held half a cell above the finger. Example: cell 108 and x 330 give column
            // round(3.06)=3.
            int i=Math.round((x-viewWidth*LEFT_P)/cell_size);
            int j=Math.round((y-0.5f*cell_size-viewHeight*TOP_P)/cell_size);
            //проверяем на попадание внутрь поля, иначе ставим корабли в окно кораблей
            if (i <= (fieldSize-1) & j <= (fieldSize-1) & i>=0 & j>=0 ) {
                //если можно растрелить здесь корабль - растреливаем
                if (field.checkShipForSetup(i, j, isCurrentSetupShipVertical, currentSetupShipType)){
                    // Ship takes row j before column i, while checkShipForSetup takes the column
                    // first; the slot is the current index, so each accepted ship fills the next
                    // slot.
                    field.ships[currentSetupShipIndex] = new Ship(currentSetupShipType, j, i, isCurrentSetupShipVertical);
                    field.set_Ship(field.ships[currentSetupShipIndex]);
                    currentSetupShipIndex++;
                    currentSetupShipType=getShipTypeFromIndex(currentSetupShipIndex);
                }
                // defineRects returns the tray to its home beside the grid, sized for the next
                // type, whether or not the drop was accepted.
                defineRects();
            }
            else{
                defineRects();
            }
        }
        else if (isBtnRotatePressed){
            if (	btn_rotate.contains((int)event.getX(),(int)event.getY())){
                // Orientation flips only on a release inside; defineRects runs either way,
                // resizing the tray to match.
                isCurrentSetupShipVertical=!isCurrentSetupShipVertical;
            }
            isBtnRotatePressed=false;
            btn_rotate.offset(-2, -2);
            defineRects();
        }
        else if (isBtnResetPressed){
            if (	btn_reset.contains((int)event.getX(),(int)event.getY())){
                field.clear_field();
                currentSetupShipIndex=0;
                currentSetupShipType=getShipTypeFromIndex(currentSetupShipIndex);
                defineRects();
            }
            isBtnResetPressed=false;
            btn_reset.offset(-2, -2);
        }
        else if (isBtnFinishPressed){
            if (	btn_finish.contains((int)event.getX(),(int)event.getY())){
                // The listener is used here without a check, so setOnFinishedSetupShipListener
                // must be called before finish can be released.
                listener.onFinished(field.ships,userID);
            }
            isBtnFinishPressed=false;
            btn_finish.offset(-2, -2);
        }
        else if (isBtnRandomSetupPressed){
            if (	btn_randomSetup.contains((int)event.getX(),(int)event.getY())){
                field.set_ships_random();
                // Setting the index to SHIPS_COUNT marks the fleet complete, which hides the tray
                // and enables finish.
                currentSetupShipIndex=Field.SHIPS_COUNT;
            }
            isBtnRandomSetupPressed=false;
            btn_randomSetup.offset(-2, -2);
        }
    }
	
	/**
	 * Fleet order by index: one carrier at 0, two submarines at 1–2, three corvettes at 3–5, and
	 * boats from 6 on, so index 7 gives BOAT. Any index outside 0–5, negatives included, gives
	 * BOAT.
	 */
	private ShipType getShipTypeFromIndex(int inx){
		ShipType type=Ship.ShipType.CARRIER;
		switch(inx){
		case 0://CARRIERS
			type=ShipType.CARRIER;
			break;
		case 1://SUBMARINE
			type=ShipType.SUBMARINE;
			break;		
		case 2://SUBMARINE
			type=ShipType.SUBMARINE;
			break;
		case 3://CORVET
			type=ShipType.CORVET;
			break;
		case 4://CORVET
			type=ShipType.CORVET;
			break;
		case 5://CORVET
			type=ShipType.CORVET;
			break;
		default:
			type=ShipType.BOAT;
			break;
		}
		return type;
	}

	/**
	 * Does what a reset-button release does, for callers outside the view, but triggers no redraw
	 * itself.
	 */
	public void resetSetup(){
        field.clear_field();
        currentSetupShipIndex=0;
        currentSetupShipType=getShipTypeFromIndex(currentSetupShipIndex);
        defineRects();
	}
}
