/**
 * Lists the 29 slots of the packed image file read by Load.readImage. For each value, that slot's
 * 4-byte offset sits at byte value × 4 of the file header, so these values must match the order
 * the file was packed in.
 */
public interface Index {
	final static byte i_angle = 0;
	final static byte i_any = 1;
	final static byte i_arrow = 2;
	final static byte i_background = 3;
	final static byte i_ball = 4;
	final static byte i_bomb = 5;
	final static byte i_clock = 6;
	final static byte i_done = 7;
	final static byte i_fire = 8;
	final static byte i_grayball = 9;
	final static byte i_handle = 10;
	final static byte i_letter = 11;
	final static byte i_losewin = 12;
	final static byte i_menu = 13;
	final static byte i_not_archives = 14;
	final static byte i_number = 15;
	final static byte i_option = 16;
	final static byte i_save = 17;
	final static byte i_sign = 18;
	final static byte i_smallball = 19;
	final static byte i_snow = 20;
	final static byte i_tollgate = 21;
	final static byte i_tools = 22;
	final static byte i_yesnosound = 23;
	final static byte i_Logo = 24;
	final static byte i_logo0 = 25;
	final static byte i_logo1 = 26;
	final static byte i_menustring = 27;
	final static byte i_logo2 = 28;
}
