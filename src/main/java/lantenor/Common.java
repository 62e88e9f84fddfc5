/*
 * Builds and paints a simple retained page model for a small-screen interface: the add* factories
 * turn layout parameters into Hashtables keyed by the one-letter constants, rows group them into
 * Vectors, and the draw* methods read those same keys back and paint each unit with the MIDP
 * Graphics API. Numbers may be stored as Integer or String, because every reader converts with
 * toString() then parseInt. Each draw call receives the running row top (nowHeight) and the scroll
 * offset (moveY) and adds both to the unit's own offset. Text and input units return a five-slot
 * Object array so the caller can record clickable areas. Select and prompt boxes keep their
 * computed geometry or scroll state in their own table between paints.
 */
package lantenor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Common {
	public final static Font STD_PLAIN_FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final static Font STD_UNLINE_FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	public final static Font STD_BOLD_FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Unit type tags stored under TYPE; the draw code and the caller pick a painter by these
	 * values.
	 */
	public final static String TYPE_TXT = "1";// 文本
	public final static String TYPE_IMG = "2";// 图片行
	public final static String TYPE_INPUTBOX = "3";// 输入框
	public final static String TYPE_BUTTON = "4";// 按钮
	public final static String TYPE_BOX = "5";// 没有文字的带颜色块

	/**
	 * Keys of the unit tables. They share a namespace with the value constants below, so "n" is
	 * both MAXSIZE and NO; the meaning depends on whether it is used as a key or as a value.
	 */
	public final static String TYPE = "a";// 类型
	public final static String ISCLICK = "b";// 是否可以点击
	public final static String BODY = "c";// 内容
	public final static String STARTX = "d";// 起始X位置
	public final static String FUNCTION = "e";// 点击功能
	public final static String FUNSTR = "f";// 跟着点击功能需要的参数
	public final static String ALIGN = "g";// 左右对齐方式
	public final static String VALIGN = "h";// 上中下对齐方式
	public final static String FONTTYPE = "i";// 字体样式
	public final static String FONTCOLOR = "j";// 字体颜色
	public final static String BGCOLOR = "k";// 背景颜色
	public final static String BORDERCOLOR = "l";// 边框颜色
	public final static String STARTY = "m";// 起始Y位置
	public final static String MAXSIZE = "n";// 输入框的最大输入数量
	public final static String PICTURE = "o";// 图片

	public final static String LINK = "p";// 是链接
	public final static String HEIGHT = "q";// 高度
	public final static String WIDTH = "r";// 宽度
	public final static String TITLE = "s";// name 标注

	public final static String INDEX = "t";// 标注当前选项
	public final static String ISSHOW = "u";// 是否显示内容
	public final static String ISFINISH = "v";// 信息是否接收完毕
	public final static String MOVEY = "w";// 信息显示移动
	public final static String ISMOVE = "x";// 信息是否可移动

	/**
	 * Alignment values are compared by reference in getStartY and getStartX, so the callers must
	 * pass these exact objects.
	 */
	public static String VALIGN_TOP = "0";
	public static String VALIGN_MIDDLE = "1";
	public static String VALIGN_BOTTOM = "2";
	public static String ALIGN_LEFT = "3";
	public static String ALIGN_CENTER = "4";
	public static String ALIGN_RIGHT = "5";
	public final static String YES = "y";
	public final static String NO = "n";
	public final static String FUNCTION_ONCLICK = "o";
	public final static String FUNCTION_EXIT = "p";
	public final static String FUNCTION_SHOW_SELECTBOX = "q";
	public final static String FUNCTION_JUMP_PAGE = "r";
	public final static String FUNCTION_INPUTBOX = "n";
	public final static String FUNCTION_DO_FUNSTR = "m";
	public final static String FUNCTION_CHANGE_CT = "t";
	public final static String FUNCTION_CREAN_BOX = "u";// 清空提示框
	public final static String FUNCTION_CHANGE_CONN = "v";// 修改连接信息
	public final static String MSGBOX_TYPE_SELECTBOX = "a";
	public final static String MSGBOX_TYPE_CLEWTBOX = "b";
	/**
	 * Focus actions passed between the page code and the key handling; FOCUS_NULL means no action.
	 */
	public final static byte FOCUS_NULL = -1;
	public final static byte FOCUS_DOWN = 1;
	public final static byte FOCUS_UP = 2;
	public final static byte FOCUS_CLICK = 3;
	public final static byte FOCUS_CREAN = 4;
	public final static byte FOCUS_COLLECT = 5;
	public final static byte FOCUS_RIGHT = 6;
	public final static byte FOCUS_LEFT = 7;

	/**
	 * Interval constant in milliseconds, as plain long; not read in this file.
	 */
	public final static long times = 50;
	public final static String LOGO_NAME = "/sns_logo.png";
	public final static String PB_NAME = "/sns_pb.png";
	/**
	 * -1 means "do not draw" to drawBG and drawBorder. Since setColor ignores the top byte, true
	 * white must be passed as 0xFFFFFF, not -1.
	 */
	public final static int COLOR_NULL = -1;

	/**
	 * Returns null when the resource cannot be read, after printing the stack trace, so callers
	 * must null-check before drawing.
	 */
	public static Image createImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	// 填充一行
	public static Hashtable addOneLine(Vector _body, int _width, int _height,
			int _bgColor, int _borderColor, String _isOnclick,
			String _function, String _funstr) {

		Hashtable tb = new Hashtable();
		tb.put(Common.BODY, _body);
		tb.put(Common.WIDTH, new Integer(_width));
		tb.put(Common.HEIGHT, new Integer(_height));
		tb.put(Common.BGCOLOR, new Integer(_bgColor));
		tb.put(Common.BORDERCOLOR, new Integer(_borderColor));
		tb.put(Common.ISCLICK, _isOnclick);
		tb.put(Common.FUNCTION, _function);
		tb.put(Common.FUNSTR, _funstr);
		return tb;
	}

	/**
	 * The Image itself is kept under BODY, and drawImg takes its size from the image rather than
	 * from stored width or height.
	 */
	public static Hashtable addImg(String _isOnclick, Image _body,
			int _startX, String _function, String _funstr, String _valign,
			String _title, int _borderColor) {

		Hashtable tb = new Hashtable();
		tb.put(Common.TYPE, Common.TYPE_IMG);
		tb.put(Common.ISCLICK, _isOnclick);
		tb.put(Common.BODY, _body);
		tb.put(Common.STARTX, new Integer(_startX));
		tb.put(Common.FUNCTION, _function);
		tb.put(Common.FUNSTR, _funstr);
		tb.put(Common.VALIGN, _valign);
		tb.put(Common.TITLE, _title);
		tb.put(Common.BORDERCOLOR, new Integer(_borderColor));
		return tb;
	}

	/**
	 * Starts from a text unit and then overrides TYPE and WIDTH and adds HEIGHT, MAXSIZE and
	 * ISSHOW. The _align argument is passed into addTxt's vertical-align slot, so it ends up under
	 * VALIGN, while ALIGN is fixed to ALIGN_CENTER.
	 */
	public static Hashtable addInputBox(String _isOnclick, String _body,
			int _startX, String _function, String _funstr, String _align,
			String _title, Font _fontType, int _fontColor, int _bgColor,
			int _borderColor, int _width, int _height, int _maxSize,
			String _isShow) {
		Hashtable tb = addTxt(_isOnclick, _body, _startX, _function, _funstr,
				_align, _title, _fontType, _fontColor, _bgColor, _borderColor,
				ALIGN_CENTER, 0);
		tb.put(Common.TYPE, Common.TYPE_INPUTBOX);
		tb.put(Common.WIDTH, new Integer(_width));
		tb.put(Common.HEIGHT, new Integer(_height));
		tb.put(Common.MAXSIZE, new Integer(_maxSize));
		tb.put(Common.ISSHOW, _isShow);
		return tb;
	}

	/**
	 * A plain colored rectangle with no text. Passing COLOR_NULL for either color skips that part
	 * of the paint.
	 */
	public static Hashtable addBox(String _valign, int _startX,
			int _width, int _height, int _bgColor, int _borderColor) {
		Hashtable tb = new Hashtable();
		tb.put(Common.TYPE, Common.TYPE_BOX);
		tb.put(Common.VALIGN, _valign);
		tb.put(Common.STARTX, new Integer(_startX));
		tb.put(Common.WIDTH, new Integer(_width));
		tb.put(Common.HEIGHT, new Integer(_height));
		tb.put(Common.BGCOLOR, new Integer(_bgColor));
		tb.put(Common.BORDERCOLOR, new Integer(_borderColor));
		return tb;
	}

	/**
	 * Appends a row holding one box as wide as the row, giving a solid horizontal strip of the
	 * given height and color. Both the row and the box have COLOR_NULL borders, so only the fill
	 * shows.
	 */
	public static void addLine(Vector thisbody, int height, int color,
			int s_width) {
		Vector line = new Vector();
		line.addElement(Common.addBox(Common.VALIGN_MIDDLE, 0, s_width, height,
				color, Common.COLOR_NULL));
		thisbody.addElement(Common.addOneLine(line, s_width, height, color,
				Common.COLOR_NULL, NO, "", ""));
	}

	/**
	 * WIDTH is stored here as a String, unlike the Integer used by the other factories. A width of
	 * 0 lets drawTxt widen the unit to fit its text.
	 */
	public static Hashtable addTxt(String _isOnclick, String _body,
			int _startX, String _function, String _funstr, String _valign,
			String _title, Font _fontType, int _fontColor, int _bgColor,
			int _borderColor, String _align, int _width) {
		Hashtable tb = new Hashtable();
		tb.put(Common.TYPE, Common.TYPE_TXT);
		tb.put(Common.ISCLICK, _isOnclick);
		tb.put(Common.BODY, _body);
		tb.put(Common.STARTX, new Integer(_startX));
		tb.put(Common.FUNCTION, _function);
		tb.put(Common.FUNSTR, _funstr);
		tb.put(Common.VALIGN, _valign);
		tb.put(Common.TITLE, _title);
		tb.put(Common.FONTTYPE, _fontType);
		tb.put(Common.FONTCOLOR, new Integer(_fontColor));
		tb.put(Common.BGCOLOR, new Integer(_bgColor));
		tb.put(Common.BORDERCOLOR, new Integer(_borderColor));
		tb.put(Common.ALIGN, _align);
		tb.put(Common.WIDTH, String.valueOf(_width));
		return tb;
	}

	/**
	 * Width, height and position start as "0". drawSelectBox treats width 0 as "not laid out yet",
	 * computes the geometry on the first paint and writes it back. INDEX is the highlighted entry.
	 */
	public static Hashtable addSelectBox(int _index, String[] _strs,
			String[] _funstrs, String[] _funstr) {
		Hashtable tb = new Hashtable();
		tb.put(Common.TYPE, Common.MSGBOX_TYPE_SELECTBOX);
		tb.put(Common.BODY, _strs);
		tb.put(Common.FUNCTION, _funstrs);
		tb.put(Common.FUNSTR, _funstr);
		tb.put(Common.INDEX, String.valueOf(_index));
		tb.put(Common.WIDTH, "0");
		tb.put(Common.HEIGHT, "0");
		tb.put(Common.STARTX, "0");
		tb.put(Common.STARTY, "0");
		return tb;
	}

	/**
	 * Box width is two thirds of the screen, with integer division first; height is five lines,
	 * capped at screen height minus three lines. Example: 240x320 with lineHeight 20 gives _w =
	 * 80*2 = 160 and _h = 100 (under the cap of 260), STARTX = (240-160)/2 = 40 and STARTY =
	 * (320-100)/2 - 10 = 100.
	 */
	public static Hashtable addConnectBox(String _isMove,
			int SCREEN_WIDTH, int SCREEN_HEIGHT, int lineHeight) {
		Hashtable tb = new Hashtable();
		int _w = SCREEN_WIDTH / 3 * 2;
		int _h = lineHeight * 5;
		if (_h > SCREEN_HEIGHT - lineHeight * 3)
			_h = SCREEN_HEIGHT - lineHeight * 3;
		tb.put(Common.TYPE, Common.MSGBOX_TYPE_CLEWTBOX);
		// Starts with an empty message list. ISFINISH = NO makes drawClewBox show the moving
		// progress bar instead of scrolling.
		tb.put(Common.BODY, new Vector());
		tb.put(Common.ISFINISH, Common.NO);
		tb.put(Common.ISMOVE, _isMove);
		tb.put(Common.MOVEY, "0");
		tb.put(Common.WIDTH, String.valueOf(_w));
		tb.put(Common.HEIGHT, String.valueOf(_h));
		tb.put(Common.STARTX, String.valueOf((SCREEN_WIDTH - _w) / 2));
		tb.put(Common.STARTY, String.valueOf((SCREEN_HEIGHT - _h) / 2
				- lineHeight / 2));
		return tb;
	}

	/**
	 * Appends a "# "-prefixed line to the box's body list in place. A null box is ignored, so a
	 * message sent after the box is gone is dropped.
	 */
	public static void addConnectBoxBody(Hashtable msgBox, String txt) {
		if (msgBox != null) {
			Vector v = (Vector) msgBox.get(Common.BODY);
			v.addElement("# " + txt);
			msgBox.put(Common.BODY, v);
		}
	}

	/**
	 * Stores a rectangle only, with no TYPE or colors.
	 */
	public static Hashtable addXY(int _startX, int _startY, int _width,
			int _height) {
		Hashtable tb = new Hashtable();
		tb.put(Common.STARTX, new Integer(_startX));
		tb.put(Common.STARTY, new Integer(_startY));
		tb.put(Common.WIDTH, new Integer(_width));
		tb.put(Common.HEIGHT, new Integer(_height));
		return tb;
	}

	/**
	 * Fills the label and action keys of an existing table the caller owns.
	 */
	public static void addKey(Hashtable key, String _txt,
			String _function, String _funstr) {
		key.put(Common.BODY, _txt);
		key.put(Common.FUNCTION, _function);
		key.put(Common.FUNSTR, _funstr);
	}

	/**
	 * Offset of an item of height _height inside a row of _countHeight. Matching is by reference,
	 * so any other string, including an equal copy, is centered. Example: row 20, item 12: top
	 * gives 0, bottom gives 8, middle gives 4.
	 */
	public static int getStartY(String _valign, int _height,
			int _countHeight) {
		if (_valign == VALIGN_TOP)
			return 0;
		else if (_valign == VALIGN_BOTTOM)
			return _countHeight - _height;
		else
			return (_countHeight - _height) / 2;
	}

	/**
	 * Same scheme horizontally: right, width 30 in 100 gives 70; centered gives 35; left gives 0.
	 */
	public static int getStartX(String _align, int _width, int allWidth) {
		if (_align == ALIGN_LEFT)
			return 0;
		else if (_align == ALIGN_RIGHT)
			return allWidth - _width;
		else
			return (allWidth - _width) / 2;
	}

	// 画文本
	public static Object[] drawTxt(Graphics g, Hashtable units,
			int thislineHeight, int lineHeight, Hashtable FOCUS_THIS,
			int nowHeight, int moveY, int[] colors) {
		Font _fontType = (Font) units.get(Common.FONTTYPE);
		int _startX = Integer.parseInt(units.get(Common.STARTX).toString());
		int _startY = getStartY(units.get(Common.VALIGN).toString(), _fontType
				.getHeight(), thislineHeight);
		int _fontColor = Integer.parseInt(units.get(Common.FONTCOLOR)
				.toString());
		int _bgColor = Integer.parseInt(units.get(Common.BGCOLOR).toString());
		int _width = Integer.parseInt(units.get(Common.WIDTH).toString());
		int _borderColor = Integer.parseInt(units.get(Common.BORDERCOLOR)
				.toString());
		String _align = units.get(Common.ALIGN).toString();
		String _body = units.get(Common.BODY).toString();
		// Widens a box too narrow for its text to text width plus 2, so a unit built with width 0
		// and 30 px of text is drawn 32 wide.
		if (_width < _fontType.stringWidth(_body))
			_width = _fontType.stringWidth(_body) + 2;
		// Focus is tested by reference: only the very table held as focus gets the highlight color
		// colors[9].
		if (FOCUS_THIS == units)
			_bgColor = colors[9];
		drawBG(g, _bgColor, _startX - 1, _startY - 1 + nowHeight + moveY,
				_width, _fontType.getHeight() + 2);
		g.setColor(_fontColor);
		g.setFont(_fontType);
		// Text is aligned within the box using its padded width (string width + 2), then offset by
		// the box's x.
		g.drawString(_body, _startX
				+ getStartX(_align,
						_fontType.stringWidth(_body) + 2, _width), _startY
				+ nowHeight + moveY, 0);
		drawBorder(g, _borderColor, _startX - 1, _startY - 1 + nowHeight
				+ moveY, _width, _fontType.getHeight() + 2);
		return new Object[] {
				(units.get(Common.ISCLICK) == YES) ? units : null,
				String.valueOf(nowHeight + moveY), String.valueOf(thislineHeight),
				String.valueOf(_startX), String.valueOf(_width) };
	}

	/**
	 * Skips drawing when the color is COLOR_NULL, which lets units have no fill.
	 */
	public static void drawBG(Graphics g, int _bgColor, int _startX,
			int _startY, int _width, int _height) {
		if (_bgColor != COLOR_NULL) {
			g.setColor(_bgColor);
			g.fillRect(_startX, _startY, _width, _height);
		}
	}

	/**
	 * drawRect covers width+1 by height+1 pixels, so the border extends one pixel past the
	 * matching drawBG fill on the right and bottom.
	 */
	public static void drawBorder(Graphics g, int _borderColor,
			int _startX, int _startY, int _width, int _height) {
		if (_borderColor != COLOR_NULL) {
			g.setColor(_borderColor);
			g.drawRect(_startX, _startY, _width, _height);
		}
	}

	/**
	 * Input boxes take their vertical offset from lineHeight rather than the row height, and use
	 * their stored HEIGHT for the fill. The return layout matches drawTxt.
	 */
	public static Object[] drawInputbox(Graphics g, Hashtable units,
			int thislineHeight, int lineHeight, Hashtable FOCUS_THIS,
			int nowHeight, int moveY, int SCREEN_WIDTH, int SCREEN_HEIGHT,
			int[] colors) {
		Font _fontType = (Font) units.get(Common.FONTTYPE);
		int _startX = Integer.parseInt(units.get(Common.STARTX).toString());
		int _startY = getStartY(units.get(Common.VALIGN).toString(), _fontType
				.getHeight(), lineHeight);
		int _fontColor = Integer.parseInt(units.get(Common.FONTCOLOR)
				.toString());
		int _bgColor = Integer.parseInt(units.get(Common.BGCOLOR).toString());
		int _borderColor = Integer.parseInt(units.get(Common.BORDERCOLOR)
				.toString());
		int _width = Integer.parseInt(units.get(Common.WIDTH).toString());
		int _height = Integer.parseInt(units.get(Common.HEIGHT).toString());
		String _body = units.get(Common.BODY).toString();
		String _isShow = units.get(Common.ISSHOW).toString();
		// Masks hidden input with one '*' per character, so "abc" is drawn as "***". ISSHOW is
		// compared by reference against NO.
		if (_isShow == NO && _body.length() > 0) {
			String temp = "";
			while (temp.length() < _body.length()) {
				temp += "*";
			}
			_body = temp;
		}
		if (FOCUS_THIS == units)
			_bgColor = colors[9];
		drawBG(g, _bgColor, _startX, _startY + nowHeight + moveY, _width,
				_height);
		g.setFont(_fontType);
		g.setColor(_fontColor);
		// Clips to the box so long input is cut at its edges. Text is indented 5 px and centered
		// vertically within the box height.
		g.setClip(_startX, moveY + _startY + nowHeight, _width, _height);
		g.drawString(_body, _startX + 5, moveY + _startY + nowHeight
				+ (_height - _fontType.getHeight()) / 2, 0);
		// Restores a full-screen clip so later units are not cut by this box's clip.
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		drawBorder(g, _borderColor, _startX, _startY + nowHeight + moveY,
				_width, _height);
		return new Object[] {
				(units.get(Common.ISCLICK) == YES) ? units : null,
				String.valueOf(nowHeight + moveY), String.valueOf(thislineHeight),
				String.valueOf(_startX), String.valueOf(_width) };
	}

	// 图片
	public static Object[] drawImg(Graphics g, Hashtable units,
			int _lineHeight, int nowHeight, int moveY) {
		Image img = (Image) units.get(Common.BODY);
		int _startX = Integer.parseInt(units.get(Common.STARTX).toString());
		int _borderColor = Integer.parseInt(units.get(Common.BORDERCOLOR)
				.toString());
		int _startY = getStartY(units.get(Common.VALIGN).toString(), img
				.getHeight(), _lineHeight);

		g.drawImage(img, _startX, _startY + nowHeight + moveY, 0);
		drawBorder(g, _borderColor, _startX - 1, _startY + nowHeight + moveY - 1,
				img.getWidth() + 2, img.getHeight() + 2);
		return null;
	}

	// 画矩形
	public static void drawBox(Graphics g, Hashtable units,
			int thislineHeight, int nowHeight, int moveY) {
		int _width = Integer.parseInt(units.get(Common.WIDTH).toString());
		int _height = Integer.parseInt(units.get(Common.HEIGHT).toString());
		int _bgColor = Integer.parseInt(units.get(Common.BGCOLOR).toString());
		int _borderColor = Integer.parseInt(units.get(Common.BORDERCOLOR)
				.toString());
		int _startX = Integer.parseInt(units.get(Common.STARTX).toString());
		int _startY = getStartY(units.get(Common.VALIGN).toString(), _height,
				thislineHeight);
		drawBG(g, _bgColor, _startX, _startY + nowHeight + moveY, _width,
				_height);
		drawBorder(g, _borderColor, _startX, _startY + nowHeight + moveY,
				_width, _height);
	}

	/**
	 * Paints a row's own background and border from x = 0 across its stored width, before its
	 * units are drawn over it.
	 */
	public static void drawLineBG(Graphics g, Hashtable line,
			int nowHeight, int moveY) {
		int _width = Integer.parseInt(line.get(Common.WIDTH).toString());
		int _bgColor = Integer.parseInt(line.get(Common.BGCOLOR).toString());
		int _borderColor = Integer
				.parseInt(line.get(Common.BORDERCOLOR).toString());
		int _height = Integer.parseInt(line.get(Common.HEIGHT).toString());
		drawBG(g, _bgColor, 0, nowHeight + moveY, _width, _height);
		drawBorder(g, _borderColor, 0, nowHeight + moveY, _width, _height);
	}

	/**
	 * Draws a bottom bar one line high in colors[7] with soft-key labels in colors[0]: the left
	 * label 5 px from the left edge, the right label right-aligned 5 px from the right edge. A
	 * null label is skipped.
	 */
	public static void drawMenuBar(Graphics g, int SCREEN_WIDTH,
			int SCREEN_HEIGHT, int lineHeight, int[] colors, String leftTxt,
			String rightTxt) {
		g.setColor(colors[7]);
		g.fillRect(0, SCREEN_HEIGHT - lineHeight, SCREEN_WIDTH, lineHeight);
		g.setFont(Common.STD_BOLD_FONT);
		g.setColor(colors[0]);
		if (leftTxt != null)
			g.drawString(leftTxt, 5, SCREEN_HEIGHT - lineHeight
					+ (lineHeight - Common.STD_PLAIN_FONT.getHeight()) / 2,
					0);
		if (rightTxt != null)
			g.drawString(rightTxt, SCREEN_WIDTH - 5
					- Common.STD_BOLD_FONT.stringWidth(rightTxt),
					SCREEN_HEIGHT - lineHeight
							+ (lineHeight - Common.STD_PLAIN_FONT.getHeight())
							/ 2, 0);
	}

	// 画选择框
	public static void drawSelectBox(Graphics g, Hashtable msgBox,
			int SCREEN_WIDTH, int SCREEN_HEIGHT, int lineHeight, int[] colors) {
		String[] _str = (String[]) msgBox.get(Common.BODY);
		int _index = Integer.parseInt(msgBox.get(Common.INDEX).toString());
		int _width = Integer.parseInt(msgBox.get(Common.WIDTH).toString());
		int _height = Integer.parseInt(msgBox.get(Common.HEIGHT).toString());
		int _startX = Integer.parseInt(msgBox.get(Common.STARTX).toString());
		int _startY = Integer.parseInt(msgBox.get(Common.STARTY).toString());
		Font _font = Common.STD_BOLD_FONT;
		if (_width == 0) {
			for (int i = 0; i < _str.length; i++) {
				int temp = _font.stringWidth(_str[i]);
				if (temp > _width)
					_width = temp;
			}
			_width = _width + 20;
			_height = lineHeight * _str.length + 6;

			_startX = (SCREEN_WIDTH - _width) / 2;
			_startY = (SCREEN_HEIGHT - _height) / 2;
			msgBox.put(Common.WIDTH, String.valueOf(_width));
			msgBox.put(Common.HEIGHT, String.valueOf(_height));
			msgBox.put(Common.STARTX, String.valueOf(_startX));
			msgBox.put(Common.STARTY, String.valueOf(_startY));
		}
		// Two fills make a 2 px frame in colors[6] around a colors[0] interior.
		g.setColor(colors[6]);
		g.fillRect(_startX, _startY, _width, _height);
		g.setColor(colors[0]);
		g.fillRect(_startX + 2, _startY + 2, _width - 4, _height - 4);
		g.setFont(_font);
		for (int i = 0; i < _str.length; i++) {
			// The selected row gets a colors[9] fill outlined in colors[5], placed at the row's
			// offset inside the frame.
			if (_index == i) {
				g.setColor(colors[9]);
				g.fillRect(_startX + 2, _startY + 2 + lineHeight * i,
						_width - 5, lineHeight + 1);
				g.setColor(colors[5]);
				g.drawRect(_startX + 2, _startY + 2 + lineHeight * i,
						_width - 5, lineHeight + 1);
			}
			g.setColor(colors[1]);
			// Entries are centered on the screen width, not the box's x; this matches the box only
			// because the box itself is centered.
			g.drawString(_str[i],
					(SCREEN_WIDTH - _font.stringWidth(_str[i])) / 2, _startY
							+ 3 + (lineHeight - _font.getHeight()) / 2
							+ (lineHeight * i), 0);
		}
	}

	// 画提示框
	public static void drawClewBox(Graphics g, Hashtable msgBox,
			int lineHeight, int[] colors, Vector v) {
		int _width = Integer.parseInt(msgBox.get(Common.WIDTH).toString());
		int _height = Integer.parseInt(msgBox.get(Common.HEIGHT).toString());
		int _startX = Integer.parseInt(msgBox.get(Common.STARTX).toString());
		int _startY = Integer.parseInt(msgBox.get(Common.STARTY).toString());
		int _move = Integer.parseInt(msgBox.get(Common.MOVEY).toString());
		String _isFinish = msgBox.get(Common.ISFINISH).toString();
		String _isMove = msgBox.get(Common.ISMOVE).toString();
		Font font = Common.STD_PLAIN_FONT;
		g.setColor(colors[7]);
		g.fillRect(_startX, _startY, _width, _height);
		// The three stepped lines along the top and right edges draw a 3 px shade around the box
		// in colors[6].
		g.setColor(colors[6]);
		g.drawLine(_startX + 1, _startY - 1, _startX + 1 + _width, _startY - 1);
		g.drawLine(_startX + 2, _startY - 2, _startX + 2 + _width, _startY - 2);
		g.drawLine(_startX + 3, _startY - 3, _startX + 2 + _width, _startY - 3);
		g.drawLine(_startX + _width, _startY - 1, _startX + _width, _startY
				+ _height - 1);
		g.drawLine(_startX + _width + 1, _startY - 2, _startX + _width + 1,
				_startY + _height - 2);
		g.drawLine(_startX + _width + 2, _startY - 3, _startX + _width + 2,
				_startY + _height - 3);
		g.setColor(colors[0]);
		g.fillRect(_startX + 1, _startY + 1, _width - 2, _height - 2);
		g.setColor(colors[1]);
		int h = 0;

		// Lines are clipped to the inner area and shifted by MOVEY, so scrolled-off text is
		// hidden.
		g.setClip(_startX + 2, _startY + 2, _width - 4, _height - 4);
		for (int i = 0; i < v.size(); i++) {
			g.drawString(v.elementAt(i).toString(), _startX + 3, _move + h
					+ _startY + 3, 0);
			h += lineHeight;
		}
		g.setClip(_startX, _startY, _width, _height + 15);
		// While receiving, a 15 px bar at the bottom shows three 5 px blocks sliding right by one
		// pixel every 10 ms. For width 160 the block position cycles through 0..155 every 1560 ms,
		// and clipRect keeps the blocks inside the bar.
		if (_isFinish == NO) {
			g.setColor(colors[6]);
			g.fillRect(_startX, _startY + _height - 15, _width, 15);
			g.clipRect(_startX + 1, _startY + _height - 15 + 1, _width - 2, 13);
			g.setColor(colors[8]);
			g.fillRect(_startX + 1, _startY + _height - 15 + 1, _width - 2, 13);
			g.setColor(colors[6]);
			int _moveX = (int) (System.currentTimeMillis() % ((_width - 4) * 10)) / 10;
			g.fillRect(_moveX + _startX + 1, _startY + _height - 15 + 2, 5, 11);
			g.fillRect(_moveX + _startX + 8, _startY + _height - 15 + 2, 5, 11);
			g.fillRect(_moveX + _startX + 16, _startY + _height - 15 + 2, 5, 11);
		} else {
			// Once finished, scrolls only if ISMOVE is YES. With a box height of 100 and three
			// lines of 20 (h = 60), the offset starts at 0; since 60 < 100, it jumps to 95 and the
			// thread pauses 500 ms. Then it drops one pixel per paint while 60 + move > 95, and
			// resets again when the text has risen above the box.
			if (_isMove == YES) {
				if (h + _move > _height - 5)
					_move--;
				if (h + _move < _height) {
					_move = _height - 5;
					sleep(500);
				}

				// Writes the new offset back, because the scroll state lives only in the table
				// between paints.
				msgBox.put(Common.MOVEY, String.valueOf(_move));
			}
		}
	}

	/**
	 * Blocks the calling thread; when called from drawClewBox this pauses painting as well.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" for a missing key. A value that is not a String, such as the Integers stored by
	 * several factories, makes the cast throw ClassCastException.
	 */
	public static String getHashtableValue(String str, Hashtable tb) {
		Object obj = tb.get(str);
		if (obj == null)
			return "";
		else
			return (String) obj;
	}

	public static void print(String txt) {
		System.out.println("[info]" + txt);
	}
}
