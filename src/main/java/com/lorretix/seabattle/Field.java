/*
 * Models one player's square sea-battle grid as an int matrix, together with the array of ships
 * placed on it. Random placement picks a start cell and an orientation, then checks that the ship
 * stays in bounds and that neither its cells nor the ring around it hold a positive value; it
 * retries until the ship fits. set_Ship writes a ship into the matrix: the positive type value for
 * intact decks, the negative value for hurt or killed decks, and CELL_UNCOVERED around killed
 * ships. ships and field must stay in step, because getShipIndex searches ships while the
 * placement checks read field.
 */
package com.lorretix.seabattle;

import android.util.Log;

import java.util.Random;

public class Field  {
   /**
    * Shared by the placement methods, refreshField and getShipIndex; set_one_ship_random and
    * addShips replace the whole array.
    */
   public Ship[] ships;
	public static final int SHIPS_COUNT = 10;
	public static final int CELL_COVERED = 0;
	public static final int CELL_SHOOT = -10;
	public static final int CELL_SHOOT_C = -11;
	public static final int CELL_UNCOVERED = -9;
	public int field_size;
	/**
	 * Indexed as field[ship.cols[n]][ship.rows[n]]; only positive values count as occupied when
	 * ships are placed.
	 */
	public int[][] field;
	/**
	 * The grid starts cleared, and ships holds SHIPS_COUNT null slots until a placement method or
	 * addShips fills it.
	 */
	public Field(int field_size)
	{
		this.field_size = field_size;
		field = new int[field_size][field_size];
		ships = new Ship[SHIPS_COUNT];
		clear_field();
	}
	/**
	 * Resets every cell and leaves the ships array as it is.
	 */
	public void clear_field()
	{
		for(int i=0; i<field.length;i++)
			for(int j=0;j<field[i].length;j++)
				field[i][j] = Ship.ShipType.EMPTY.value;
	}
	
	/**
	 * Each attempt clears the field and places all ten ships from scratch, and attempts repeat
	 * until set_one_ship_random reports ten placed; on a grid too small for this fleet it never
	 * returns.
	 */
	public void set_ships_random()
	{
		int total = 0;
	    Ship.ShipType[] shipTypes = {Ship.ShipType.CARRIER, Ship.ShipType.SUBMARINE, Ship.ShipType.SUBMARINE, 
	    		Ship.ShipType.CORVET,Ship.ShipType.CORVET,Ship.ShipType.CORVET,
	    		Ship.ShipType.BOAT,Ship.ShipType.BOAT,Ship.ShipType.BOAT,Ship.ShipType.BOAT};		    		
	   	while(total!=SHIPS_COUNT)
	   	{
	   		total = set_one_ship_random(shipTypes);
	   	}	
	}	
	
	/**
	 * Works on its own scratch grid, so no Field instance is touched, and returns one Ship per
	 * requested type in the order given.
	 */
	public static Ship[] getSettedShipsRandom(int field_size, Ship.ShipType... shipTypes)
	{	
		Ship[] ships = new Ship[shipTypes.length];
		Random rnd = new Random();
		int ship_inx = 0;
		int tii, tjj, k, m, i, ang, not_ang;
		int loop, ti, tj;
		boolean mark;
		boolean looping = false;
		int[][] field = new int[field_size][field_size];
		for (Ship.ShipType shipType: shipTypes)
		{
			// i is the ship length minus one, since a ship covers value cells; a type of value 4
			// gives i = 3 and cells at offsets 0..3.
			i = shipType.value-1;
			Log.d("set ships", "i=" + i);
			loop = 0;
			do
			{
				// Rounding a value in [0, field_size-1] reaches every index, but the two edges are
				// half as likely; with field_size 10, index 0 comes only from products below 0.5.
				ti = Math.round(rnd.nextFloat()*(field_size-1)); //строка	1-field_size - набор
				tj = Math.round(rnd.nextFloat()*(field_size-1)); //столбец
				if (ti==0 || tj==0)
				{
					System.out.print("ti or tj==0");
				}
				ang = (int)Math.round(Math.random()); // 0 или 1 - по вертикали или горизонтали?
				if (ang==1)
					not_ang=0;
				else
					not_ang=1; // для поиска позиции заполнения
				// ang 0 lays the ship along the first index and ang 1 along the second, and only
				// the start on that axis is limited; with field_size 10 and i = 3, starts 0..6 are
				// allowed, so the last cell is 9.
				if ( ( ((1==ang) || (ti+0<=field_size-i-1))
							&& ((ang!=1) || (tj+0<=field_size-i-1)) ) ) //выходит за границы 
				{
					mark = true;
					// First pass: every cell of the ship itself must be free.
					for (k=0; k<=i;k++)
					{
						tii = ti+not_ang*k;
						tjj = tj+ang*k;
						if (	 	(tjj<0)
								|| (tjj>field_size-1)
									
								|| (tii<0)

								|| (tii>field_size-1) 
								|| (field[tii][tjj]>0)
								)
							{
								mark=false;
								break;
							}		
					}
					if (mark==true)
					{
						// Second pass walks a box one cell wider than the ship on each side, with
						// k along its axis and m across it, so no positive cell may touch the ship
						// even at a corner; the break leaves only the m loop, but mark stays
						// false.
						for (k=-1; k<=i+1;k++)
						{
							for (m=-1; m<2;m++) 
							{
								tii = ti+not_ang*k+m*ang;
								tjj = tj+ang*k+m*not_ang;
								// Cells exactly one step past an edge are skipped, which lets a
								// ship lie against the border.
								if (	 (tii==-1) || (tjj==-1)
									|| (tii==field_size) || (tjj==field_size)
								)
									continue;								
								if (	 	(tjj<0) 
										|| (tjj>field_size-1)
											
										|| (tii<0)

										|| (tii>field_size-1) 
										|| (field[tii][tjj]>0)
										)
								{
									mark=false;
									break;
								}			
							}	
						}
					}
					loop ++;
					
				    // Only in-bounds candidates count toward this limit; once looping is set it
				    // stays set for the rest of the call, so this ship and every later one are
				    // left out.
				    if (loop>10000) {looping=true; break;}
				}
				else 
				{
					mark = false;
				}
			}
			while(!mark);
			if (!looping) {
				// Ship receives tj before ti, and its cells are read back as field[cols][rows],
				// matching the grid's index order.
				ships[ship_inx] = new Ship(shipType, tj, ti, ang==1);
				for (int r = 0; r < ships[ship_inx].rows.length; r++) 
				{
					field[ships[ship_inx].cols[r]][ships[ship_inx].rows[r]] = 
							ships[ship_inx].shipType.value;
				}
				ship_inx++;
			}
		}
		// If any ship was left out, the whole fleet is drawn again by recursion.
		if (ship_inx != shipTypes.length) ships = Field.getSettedShipsRandom(field_size, shipTypes);	
		return ships;
	}
	
	/**
	 * Uses this.field and this.ships instead of a scratch grid, and returns the number of ships
	 * placed; callers compare it with shipTypes.length.
	 */
	public int set_one_ship_random(Ship.ShipType... shipTypes)
	{	
		// The array is resized to fit the request, so a field built with SHIPS_COUNT slots may end
		// up with fewer.
		this.ships =  new Ship[shipTypes.length];
		Log.d("parameters length", "length=" + shipTypes.length);
		Random rnd = new Random();
		int ship_inx = 0;
		int tii, tjj, k, m, i, ang, not_ang;
		int loop, ti, tj;
		boolean mark;
		boolean looping = false;
		// Clearing first stops marks left by an earlier attempt from blocking cells.
		clear_field();
		for (Ship.ShipType shipType: shipTypes)
		{
			i = shipType.value-1;
			Log.d("set ships", "i=" + i);
			loop = 0;
			do
			{
				ti = Math.round(rnd.nextFloat()*(field_size-1)); //строка	1-field_size - набор
				tj = Math.round(rnd.nextFloat()*(field_size-1)); //столбец
				if (ti==0 || tj==0)
				{
					System.out.print("ti or tj==0");
				}
				ang = (int)Math.round(Math.random()); // 0 или 1 - по вертикали или горизонтали?
				if (ang==1)
					not_ang=0;
				else
					not_ang=1; // для поиска позиции заполнения
				if ( ( ((1==ang) || (ti+0<=field_size-i-1))
							&& ((ang!=1) || (tj+0<=field_size-i-1)) ) ) //выходит за границы 
				{
					mark = true;
					for (k=0; k<=i;k++)
					{
						tii = ti+not_ang*k;
						tjj = tj+ang*k;
						if (	 	(tjj<0)
								|| (tjj>field_size-1)
									
								|| (tii<0)

								|| (tii>field_size-1) 
								|| (field[tii][tjj]>0)
								)
							{
								mark=false;
								break;
							}		
					}
					if (mark==true)
					{
						for (k=-1; k<=i+1;k++)
						{
							for (m=-1; m<2;m++) 
							{
								tii = ti+not_ang*k+m*ang;
								tjj = tj+ang*k+m*not_ang;
								if (	 (tii==-1) || (tjj==-1)
									|| (tii==field_size) || (tjj==field_size)
								)
									continue;								
								if (	 	(tjj<0) 
										|| (tjj>field_size-1)
											
										|| (tii<0)

										|| (tii>field_size-1) 
										|| (field[tii][tjj]>0)
										)
								{
									mark=false;
									break;
								}			
							}	
						}
					}
					loop ++;
				    if (loop>10000) {looping=true; break;}
				}
				else 
				{
					mark = false;
				}
			}
			while(!mark);
			if (!looping) {
				ships[ship_inx] = new Ship(shipType, tj, ti, ang==1);
				// Writing the ship immediately makes later ships in this call see its cells as
				// occupied.
				this.set_Ship(ships[ship_inx]);
				ship_inx++;
			}
		}
		return ship_inx; //всего расставлено скольких нужных
	}	
	//функция расставляет все корабли (от четырехпалубного до однопалубных) случайно на всем поле
	private int try_set_ships_random()
	{
		int tii, tjj, k, m, i, ang, not_ang;
		int loop;
		boolean mark;
		Random rnd = new Random();
		clear_field();
		int ti;
		int tj;
		boolean looping = false;
		int ship_inx = 0;
		// Places one ship of length 4, two of 3, three of 2 and four of 1 (j < 4-i), ten in all,
		// into this.ships, which therefore needs at least ten slots.
		for (i = 3; i >= 0; i--)
		{
			for (int j = 0; j < 4-i; j++)
			{
				loop = 0;
				do
				{
					ti = Math.round(rnd.nextFloat()*(field_size-1)); //строка	1-field_size - набор
					tj = Math.round(rnd.nextFloat()*(field_size-1)); //столбец
					if (ti==0 || tj==0)
					{
						System.out.print("ti or tj==0");
					}
					ang = (int)Math.round(Math.random()); // 0 или 1
					if (ang==1)
						not_ang=0;
					else
						not_ang=1;
					if ( ( ((1==ang) || (ti+0<=field_size-i-1))
								&& ((ang!=1) || (tj+0<=field_size-i-1)) ) ) //выходит за границы 
					{
						mark = true;
						for (k=0; k<=i;k++)
						{
							tii = ti+not_ang*k;
							tjj = tj+ang*k;
							if (	 	(tjj<0)
									|| (tjj>field_size-1)
										
									|| (tii<0)

									|| (tii>field_size-1) 
									|| (field[tii][tjj]>0)
									)
								{
									mark=false;
									break;
								}		
						}
						if (mark==true)
						{
							for (k=-1; k<=i+1;k++)
							{
								for (m=-1; m<2;m++) 
								{
									tii = ti+not_ang*k+m*ang;
									tjj = tj+ang*k+m*not_ang;
									if (	 (tii==-1) || (tjj==-1)
										|| (tii==field_size) || (tjj==field_size)
									)
										continue;								
									if (	 	(tjj<0) 
											|| (tjj>field_size-1)
												
											|| (tii<0)

											|| (tii>field_size-1) 
											|| (field[tii][tjj]>0)
											)
									{
										mark=false;
										break;
									}			
								}	
							}
						}
						loop ++;
						
					    if (loop>10000) {looping=true; break;}
					}
					else 
					{
						mark = false;
					}
				}
				while(!mark);
				 //[tj][ti] - инвертированно, поэтому конфликт названий
				if (!looping) {
					ships[ship_inx] = new Ship(Ship.ShipType.getFromInt(i+1), tj, ti, ang==1);
					set_Ship(ships[ship_inx]);
					ship_inx++;
				}
			}
		}
		return ship_inx; //всего расставлено
	}
	/**
	 * Applies the bounds, cell and neighbour tests used by random placement to a chosen start, and
	 * returns true only if the ship fits the current field.
	 */
	public boolean checkShipForSetup(int ti, int tj, boolean isVertical, Ship.ShipType shipType)
	{
		int tii;
		int tjj;
		int k;
		int m;
		boolean mark;
		int ang = isVertical ? 1 : 0; // 0 или 1
		int not_ang;
		if (ang==1)
			not_ang=0;
		else
			not_ang=1;		
		int i = shipType.value-1;
	
		// An out-of-bounds start skips both passes and returns false.
		if ( ( ((1==ang) || (ti+0<=field_size-i-1))
				&& ((ang!=1) || (tj+0<=field_size-i-1)) ) ) //выходит за границы 
		{
			mark = true;
			for (k=0; k<=i;k++)
			{
				tii = ti+not_ang*k;
				tjj = tj+ang*k;
				if (	 	(tjj<0)
					|| (tjj>field_size-1)
						
					|| (tii<0)

					|| (tii>field_size-1) 
					|| (field[tii][tjj]>0)
					)
				{
					mark=false;
					break;
				}		
			}
			if (mark==true)
			{
				for (k=-1; k<=i+1;k++)
				{
					for (m=-1; m<2;m++) 
					{
						tii = ti+not_ang*k+m*ang;
						tjj = tj+ang*k+m*not_ang;
						if (	 (tii==-1) || (tjj==-1)
							|| (tii==field_size) || (tjj==field_size)
						)
							continue;								
						if (	 	(tjj<0) 
							|| (tjj>field_size-1)
								
							|| (tii<0)

							|| (tii>field_size-1) 
							|| (field[tii][tjj]>0)
							)
						{
							mark=false;
							break;
						}			
					}	
				}
			}
		}
		else 
		{
			mark = false;
		}
		return mark;
	}
	/**
	 * Draws one ship's current state into field without clearing anything first, so marks from
	 * other ships remain.
	 */
	public void set_Ship(Ship ship)
	{
		int tii;
		int tjj;
		int k;
		int m;
		int tmp = 0; //кодировка для клеток в поле
		int ang = ship.isVertical ? 1 : 0; // 0 или 1
		int not_ang;
		if (ang==1)
			not_ang=0;
		else
			not_ang=1;		
		// For a killed ship, the 3x3 block around each deck is marked CELL_UNCOVERED first and the
		// decks are written afterwards; the blocks also cover the ship's own neighbouring decks,
		// so reversing the two loops would leave those decks marked uncovered.
		if (ship.shipState == Ship.ShipState.KILLED)
		{
			//заполняем все клетки вокруг ПУСТО
			for (int i = 0; i < ship.rows.length; i++)
			{
				for (k=-1; k<2;k++)
					for (m=-1; m<2;m++) 
					{
						tii = ship.cols[i]+not_ang*k+m*ang;
						tjj = ship.rows[i]+ang*k+m*not_ang;
						if (k==0 && m==0)
							continue;
						if (	 	(tjj<0) 
								|| (tjj>field_size-1)
									
								|| (tii<0)

								|| (tii>field_size-1)) 
							continue;
						field[tii][tjj] = CELL_UNCOVERED;
						
					}	
			}
			//заполняем все клетки МЕРТВЫ
			for (int i = 0; i < ship.rows.length; i++)
			{
				// Killed decks get the same negative type value as hurt ones, and only the
				// uncovered ring tells them apart.
				field[ship.cols[i]][ship.rows[i]] = ship.shipType.value*-1;
			}
		}
		else //заполняем ЦЕЛЫЕ и РАНЕНЫЕ клетки
		{
			for (int i = 0; i < ship.rows.length; i++)
			{
				// A NORMAL deck becomes the positive type value and a HURT deck its negative, so a
				// type of value 3 gives 3 or -3.
				switch (ship.decksState[i])
				{
					case NORMAL: 
					{
						tmp = ship.shipType.value;
						break;
					}
					case HURT:
					{
						tmp = ship.shipType.value*-1; //минус означает, что ранен
						break;
					}
				}
				field[ship.cols[i]][ship.rows[i]] = tmp;
			}
		}
	}
	//заполнение поля по кораблям
	public void addShips(Ship[] ships)
	{
		// The array is stored as given, and refreshField draws it over the current grid.
		this.ships = ships;
		refreshField();
	}
	//обновление поля по всем кораблям
	public void refreshField()
	{
		// Every slot must hold a ship, since each one is dereferenced.
		for (int i = 0; i < ships.length; i++)
		{
			set_Ship(ships[i]);
		}
	}
	/**
	 * Scans ships in order and returns the first whose first shipType.value cells include (col,
	 * row), or -1 when no ship does.
	 */
	public int getShipIndex(int col, int row) //получить индекс корабля на поле по его клетке
	{
		for (int i = 0; i < ships.length; i++)
			for (int j = 0; j < ships[i].shipType.value; j++)
				if (col == ships[i].cols[j] && row == ships[i].rows[j])
					return i;
		return -1;
	}
	
}
