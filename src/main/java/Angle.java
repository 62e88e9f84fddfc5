/*
 * Builds a sine lookup table in fixed point, scaled so the peak is 1024, and uses it for a wave
 * effect that redraws an image one strip at a time, each strip shifted by a sine-driven amount.
 * effect_init must run before drawsmooth or Lsin, because both read the static table it fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Angle {

	public static short Lsin[] = null;

	public static int angle_del;

	public static int angle_half;

	public static int angle_half_2;

	public static int angle_half_4;

	public static int all_angle = 360;

	public static byte sort1 = 0;

	public static byte sort2 = 1;

	public static byte sort3 = 2;

	public static byte sort4 = 3;

	public static boolean UD_or_LR;

	public static void effect_init() {
		UD_or_LR = true;
		char bit = 1024;
		angle_half = all_angle >> 1;
		angle_half_2 = angle_half >> 1;
		angle_half_4 = angle_half_2 >> 1;
		angle_del = all_angle - 1;

		Lsin = new short[all_angle];
		// With all_angle 360 this is 3600000/2/31415 = 57 in integer maths. The loop steps the
		// paired values acc and rev with it, giving Lsin[0] = 0 and Lsin[1] = 1024/57 = 17.
		int inc = all_angle * 10000 / 2 / 31415;
		int acc = 0;
		int rev = bit * inc;

		for (int i = 0; i < all_angle; i++) {
			int val = acc / inc;
			Lsin[i] = (short) val;
			rev -= val;
			acc += (rev / inc);
		}

		// These two entries are pinned to 0 and -1024, whatever the loop produced; the fixed
		// indices fit a 360-entry table.
		Lsin[180] = 0;
		Lsin[270] = (short) -bit;
	}

	/**
	 * Each of src_height strips is clipped to a centred window clipSize wide, and the whole image
	 * is drawn offset by (shift, -shift). As effect_count rises to effect_speed, the window widens
	 * to the full width and the amplitude falls to 0. For example, width 100, speed 10 and count 5
	 * give clipSize 50 and amplitude 12.
	 */
	public static void drawsmooth(Graphics g, int effect_count,
			int effect_speed, boolean ld_or_ud, Image image, int x, int y,
			int effect_angle) {
		int src_width, src_height;
		// When the flags differ, width and height swap and the strips run as columns instead of
		// rows.
		if (ld_or_ud == UD_or_LR) {
			src_width = image.getWidth();
			src_height = image.getHeight();
		} else {
			src_width = image.getHeight();
			src_height = image.getWidth();
		}
		int begin_src_x = src_width / 2;
		int begin_src_y = src_height;
		int clipSize = src_width * effect_count / effect_speed;
		int amplitude = src_width * (effect_speed - effect_count)
				/ (effect_speed * 4);
		int angle = 360 * effect_count / effect_speed;
		int angle_over = 360 * effect_angle / begin_src_y;
		for (int i = 0; i < begin_src_y; i++) {
			int shift = (amplitude * Lsin(angle)) >> 10;
			if (ld_or_ud == UD_or_LR) {
				g.setClip(x + begin_src_x - clipSize / 2 + shift, y + i
						- shift, clipSize, 1);
				g.drawImage(image, x + shift, y - shift, 0);
			} else {
				g.setClip(x + i - shift, y + begin_src_x - clipSize / 2
						+ shift, 1, clipSize);
				g.drawImage(image, x - shift, y + shift, 0);
			}
			angle += angle_over;
		}
	}

	/**
	 * The angle must be non-negative; the modulus maps 450 to 90.
	 */
	public static short Lsin(int angle) {
		angle = angle % 360;
		return Lsin[angle];
	}

}
