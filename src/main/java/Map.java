/*
 * Runs a bubble shooter on a hex grid of 14 rows by 8 columns, held twice: as Ball objects in ball
 * and as type codes in map, where -1 means the cell no longer counts for matching or collisions. A
 * shot's velocity comes from the aim angle nextStep. cBall_Move steps the shot; cBallCollide or
 * reaching the top row decides where it lands; rejoin places it; and cBallcollided runs the colour
 * flood fill, explosions, orphan drops and the game-over check. Special balls (codes 10 to 17)
 * either act on impact or, once freed, arc to the launcher through parabola and track and pay out
 * in toCenterEvent. Positions are in tenths of a pixel, and rows where row plus singleOrDouble is
 * odd sit half a cell left with column 0 unused. Two inner classes run the pause menu, with three
 * save slots in the record store, and the multi-tap name entry for the leaderboard.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Keeps all game state in fields so that each public per-frame or per-key method picks up where
 * the previous call stopped; paint itself is empty here.
 */
public class Map extends Pactake
{
    /**
     * Source for every random choice in this class: new row codes, shot colours, drop speeds and
     * the colour a CHANGE ball becomes. Each use applies (rd.nextInt() >>> 1), which clears the
     * sign bit so the following % gives 0..n-1.
     */
    public Random rd = new Random();

    /**
     * cBall is the ball at the launcher or in flight and nextBall is the preview. Either is set to
     * null once its explosion animation ends, and resetCurrentBall moves the preview up to the
     * launcher.
     */
    public Ball cBall;
    public Ball nextBall;
    /**
     * Type codes kept beside the two balls so saveMap can write them and readMap can rebuild both
     * balls.
     */
    public byte currentBallType, nextBallType;

    public static final byte MULTIPLE = 10;     //精度(单位是1/MULTIPLE)

    public final byte borderW = 32 , borderH = 27;        //边框宽/高
    /**
     * A cell is 140 units (14 px) wide, but rows are stacked 120 units apart (bCellHeight - 20),
     * so the offset rows nest between the balls of their neighbours.
     */
    public final int bCellWidth = 140, bCellHeight = 140;    //设置每个格子宽/高

    /**
     * Launcher centre in tenths of a pixel: 560 is four cells, the middle of the eight-column
     * area, which is 1120 units wide.
     */
    public final int centerX = 560, centerY = 1620;       //可发射球中心点
    public final int gameAreaW = bCellWidth * 8, gameAreaH = 1470;   //游戏区域宽/高
    /**
     * Centre of the preview ball, half a cell in from the left edge; resetNextBall subtracts half
     * a cell to get its top-left corner.
     */
    public final int nextBallX = 70, nextBallY = 1590;//下次将要发射的球位置

    //发球的常数
    public byte moveLen = 100;                //发射线的长
    /**
     * keyPressedLR keeps this within 20..159, and keyControlFireBall snaps it back to 90.
     */
    public int nextStep = 90;                 //默认发射角度的起点值（单位：度）
    public byte nextSleep = 2;                //发射角控制的休眠(单位:循环减少的角度)
    public final byte nextMin = 2, nextMax = 7;               //控制角度可控制的休眠范围

    //地图数据行和列
    public final byte row = 14, col = 8;
    //球的种类总值
    public final byte ballTypeTotal = 8;

    /**
     * ball and map are parallel grids. A cell may keep a Ball object while map holds -1: falling,
     * exploding and flying reward balls stay in ball so they can be drawn, but are already out of
     * play. Match, suspend and collision tests therefore check map >= 0 as well as a non-null
     * ball.
     */
    public Ball [][]ball = new Ball[row][col];
    public byte [][]map  = new byte[row][col];

    /**
     * True while a shot or a freed special ball is travelling. fireBall and currentChangeForNext
     * do nothing until resetCurrentBall, isChangeCollided or toCenterEvent clears it.
     */
    public boolean mBallFire = false;
    public boolean gameDie = false;
    /**
     * checkDie ends the game as soon as a settled ball sits in this row.
     */
    public final byte dieRow = 12;//确定游戏结束的行数
    /**
     * Row parity offset, 0 or 1: row i is a full-width row when i + singleOrDouble is even.
     * bornAgain and beatBack flip it whenever every row shifts by one, so each ball keeps its
     * horizontal offset even though its row index changes.
     */
    public byte singleOrDouble = 0;//确定单双数行

    //定义打球次数和最大次数
    public byte fireTimes = 0;
    /**
     * Shots allowed between row drops. ballSwag shakes the board when two or fewer remain, and
     * changeForBallPosition sets fireTimes back to 0.
     */
    public byte appointTimes = 15;

    /**
     * addScore is a pending amount that addScore() moves into currentScore a chunk per call, so
     * scoring code only ever adds to addScore.
     */
    public int currentScore = 0,addScore = 0;

    boolean isDieAllGray = false;       //游戏结束是否做图片全部变灰处理
    /**
     * afreshBomb runs the restart sweep in setAllDieBomb. isAfreshBomb marks its explosions so
     * that bombAfterEvent skips CRUMP chains. initAfreshGame is raised when the sweep reaches row
     * 0.
     */
    boolean afreshBomb = false;
    boolean isAfreshBomb = false;
    boolean initAfreshGame = false;
    public Calculagraph ct = new Calculagraph();
    public boolean isPause = false;

    //初始化
    public void variableDefault()
    {
        // Restores per-game counters and flags to their starting values. The board arrays and
        // doubleNum are not touched; readMap calls this first and then overwrites the fields it
        // saved.
        nextSleep = 2;//默认的休眠时间
        nextStep = 90;//发射角度回到默认值
        fireTimes = 0;//判断打球的次数
        currentScore = 0;
        addScore = 0;
        gameDie = false;//游戏是否结束
        isDieAllGray = false;//是否全部变灰
        mBallFire = false;//是否已发射
        afreshBomb = false;//是否重新开始
        isPause = false;
        // Both row sweeps start at the bottom row (13) and move one row up per call.
        grayUpNum = (byte)(ball.length - 1);
        bombUpNum = (byte)(ball.length - 1);
        resetKeyLogic();

        //摆动的变量设置
        swagX = 0;
        swagSpeed = 1;
        frequency = 0;
        nameAndScore = null;

        backTimes = 0;//退指清零
        // A new game starts with ten aim charges, although the field itself starts at five.
        AIM_AT_Num = 10; //重置锁定攻击次数
        singleOrDouble = 0;//奇数行还是偶数行
    }

    public Map()
    {
      super(ThisMIDlet.tm.ic);
      // keyLogic must exist before setKeyboardLock runs, because a change of lock state calls
      // resetKeyLogic, which walks this array.
      keyLogic = new int[3];
      // Starts with every cell empty: ball entries null and map entries -1.
      setBallToNull();
      setKeyboardLock(false);
    }

    /**
     * Builds a Ball for every cell whose map code is 0 or more. Full rows are placed at column ×
     * 140 and offset rows 70 units further left; for example, with singleOrDouble 0 the cell at
     * row 1, column 3 goes to (350, 120). Column 0 of an offset row is skipped even if map holds a
     * code there. Cells with map -1 keep whatever ball entry they had, which is why readMap nulls
     * every entry first.
     */
    public void init()
    {
      for (int i = 0; i < map.length; i++)
      {
            for (int j = 0; j < map[i].length; j++)
            {
                if ((i + singleOrDouble) % 2 == 0 || j != 0)
                {
                    if (map[i][j] >= 0)
                    {
                        ball[i][j] = new Ball();
                        if ((i + singleOrDouble) % 2 == 0)
                        {
                            ball[i][j].setPosition(j * bCellWidth, i * (bCellHeight - 20));
                        }
                        else
                        {
                            ball[i][j].setPosition(j * bCellWidth - bCellWidth / 2, i * (bCellHeight - 20));
                        }
                        ball[i][j].sW_H(bCellWidth, bCellHeight);
                        ball[i][j].setType(map[i][j]);
                        ball[i][j].setRowCol(i, j);
                        ball[i][j].isNewBorn = true;
                    }
                }
            }
        }
   }
    //置空球
    public void setBallToNull()
    {
        for (int i = 0; i < ball.length; i++)
        {
            for (int j = 0; j < ball[i].length; j++)
            {
                ball[i][j] = null;
                map[i][j] = -1;
            }
        }
    }

    //检查地图首行是否已清空
    public boolean checkMap() {
        // Row 0 counts as clear only when every column has map -1 and no Ball object, so a ball
        // still exploding there keeps the result false. setAllDieBomb uses this to end the restart
        // sweep once the board is empty.
        for (int j = 0; j < map[0].length; j++) {
            if (map[0][j] < 0 && ball[0][j] == null) {
            } else {
                return false;
            }
        }
        return true;
    }

    //负责各自的图像绘制
    protected void paint(Graphics g)
    {

    }

    //绘制四周边框
    public void drawSnow(Graphics g, int x, int y, int wNum, int hNum)
    {
        //画上边
        for (int i = 0; i < wNum; i++)
        {
            // Tiles overlap by one pixel across and two pixels down. The side columns start one
            // tile below y and the bottom edge sits hNum tiles down, so wNum and hNum count tiles,
            // not pixels.
            g.drawImage(Load.iSnow, x + i * (Load.iSnow.getWidth() - 1), y, 0);
        }
        //画左右边
        for (int j = 0; j < hNum; j++)
        {
            //左边
            g.drawImage(Load.iSnow, x, y + (Load.iSnow.getHeight() - 2) * (j + 1), 0);
            //右边
            g.drawImage(Load.iSnow, x + (wNum - 1) * (Load.iSnow.getWidth() - 1), y + (Load.iSnow.getHeight() - 2) * (j + 1), 0);
        }
        //画下边
        for (int i = 0; i < wNum; i++)
        {
            g.drawImage(Load.iSnow, x + i * (Load.iSnow.getWidth() - 1), y + hNum * (Load.iSnow.getHeight() - 2), 0);
        }
    }

    //CLEAR BACK
    public void drawHandle(Graphics g, int x, int y, int type) {
        // Load.iHandle holds three frames side by side. The clip shows one frame width and the
        // image is shifted left by type frames, so type 0, 1 or 2 picks the frame; the clip height
        // comes from Load.iDone.
        g.setClip(x, y, Load.iHandle.getWidth() / 3, Load.iDone.getHeight());
        g.drawImage(Load.iHandle, x - Load.iHandle.getWidth() / 3 * type, y, 0);
    }


    public void nextBallPaint(Graphics g)
    {
        if(nextBall != null){
            // An exploding preview advances one explosion frame on every third repaint. When frame
            // 3 has been drawn, the next call drops the preview, and resetCurrentBall then has
            // nothing to promote until resetNextBall runs.
            if (!nextBall.isBomb) {
                nextBall.paint(g);
            } else {
                nextBall.bombPaint(g);
                if (nextBall.bombFrame < 3) {
                    if (MyCanvas.repaintTimes % 3 == 0)
                        nextBall.bombFrame++;
                } else {
                    nextBall = null;
                }
            }
        }
    }


    public void cBallPaint(Graphics g)
    {
        if(cBall != null)
        {
            // Same explosion timing as nextBallPaint; when it ends, the launcher is left empty.
            if (!cBall.isBomb) {
                cBall.paint(g);
            } else {
                cBall.bombPaint(g);
                if (cBall.bombFrame < 3) {
                    if (MyCanvas.repaintTimes % 3 == 0)
                        cBall.bombFrame++;
                } else {
                    cBall = null;
                }
            }
        }
    }

    //绘制地图球
    public void drawMapBall(Graphics g)
    {
        // Nothing is drawn while the name-entry box in is open. The grid is drawn from the bottom
        // row up and right to left, and balls arcing to the launcher are left to the second pass
        // so they appear above the grid.
        if (in == null)
        {
          for(int i = ball.length - 1;i >= 0 ;i --)
          {
                for (int j = ball[i].length - 1; j >= 0; j--)
                {
                    if (ball[i][j] != null)
                    {
                        if (!ball[i][j].parabolaToCenter) {
                            if (!ball[i][j].isBomb)
                            {
                                // Settled balls share the board's swagX shake offset; falling
                                // balls are drawn without it.
                                if (!ball[i][j].isDrop)
                                    ball[i][j].swagX = swagX;
                                else
                                    ball[i][j].swagX = 0;
                                ball[i][j].paint(g);
                            }
                            else
                            {
                                ball[i][j].bombPaint(g);
                                // After the last explosion frame, bombAfterEvent runs before the
                                // cell is cleared, because crump still reads the ball's row,
                                // column and type.
                                if (ball[i][j].bombFrame < 3) {
                                    if (MyCanvas.repaintTimes % 3 == 0)
                                    ball[i][j].bombFrame++;
                                } else {
                                    bombAfterEvent(i, j);
                                    ball[i][j] = null;
                                }
                            }
                        }
                    }
                }
            }
            for (int i = ball.length - 1; i >= 0; i--) {
                for (int j = ball[i].length - 1; j >= 0; j--) {
                    if (ball[i][j] != null && ball[i][j].parabolaToCenter)
                        ball[i][j].paint(g);
                }
            }
        }
    }

    //实现爆炸后的事件
    public void bombAfterEvent(int i, int j) {
        // Normal explosions may chain through crump. During the restart sweep, row 0 is the last
        // row setAllDieBomb explodes, so a row-0 ball finishing its animation marks the end of the
        // sweep.
        if (!isAfreshBomb)
            crump(ball[i][j]);
        else
        {
            if (i == 0) {
                isAfreshBomb = false;
                initAfreshGame = true;
            }
      }
    }


    //摆动
    byte swagX = 0,swagSpeed = 1,frequency = 0;
    /**
     * Shakes the board as a row drop nears: with two shots left swagX moves on every second
     * repaint, and with one left on every repaint. swagX runs 0, 1, 0, -1, 0 because swagSpeed
     * flips sign whenever swagX reaches ±1. With more shots left, the shake state goes back to
     * rest at swagX 0.
     */
    public void ballSwag()
    {
      if(appointTimes - fireTimes <= 2)
      {
            if (appointTimes - fireTimes == 2)
                frequency = 2;
            else if (appointTimes - fireTimes == 1)
                frequency = 1;
            if (MyCanvas.repaintTimes % frequency == 0)
            {
                swagX += swagSpeed;
                if (swagX >= Math.abs(swagSpeed)
                        || swagX <= (-Math.abs(swagSpeed)))
                    swagSpeed = (byte) (-swagSpeed);
            }
        }
        else
        {
            swagSpeed = 1;
            frequency = 0;
            swagX = 0;
        }
    }

    //可发射小球碰撞机率处理
    public boolean cBallCollide()
    {
        // Scans from the bottom row up and stops at the first overlapping ball that is not
        // falling. THRU shots are the exception: they break out of the switch and keep scanning,
        // so one shot can knock out every ball it touches in a frame. Returns true when the shot
        // has been placed or consumed. The test only runs while mBallFire is set.
        for(int i = ball.length -1;i >=0; i -- )
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
              if(ball[i][j] != null)
              {
                    if(mBallFire)
                    //判断此小球的type，再取相应的值
                    if(!ball[i][j].isDrop)
                    {
                        int collide = collide(ball[i][j],cBall);
                        if(collide >= 0)
                        {
                            //取中心点，发射球和地图球的中心点，就是相撞点
                            int [] xy = getCollidePosition(ball[i][j],cBall,collide);
                            // xy holds {column, row} of the landing cell, and rejoin takes the row
                            // first, hence xy[1], xy[0].
                            switch(cBall.type)
                            {
                                // CRUMP lands, is marked exploding at once and the preview moves
                                // up. Its neighbours explode later, when its animation ends in
                                // drawMapBall and bombAfterEvent calls crump.
                                case CRUMP: //爆炸小球
                                    rejoin(cBall,xy[1],xy[0]);
                                    ball[cBall.row][cBall.col].isBomb = true;
                                    cBall = null;
                                    resetCurrentBall();
                                    return true;
                                // CHANGE lands and recolours itself and its neighbours, and
                                // isChangeCollided then finishes the shot.
                                case CHANGE:
                                    rejoin(cBall,xy[1],xy[0]);
                                    isChange(ball[cBall.row][cBall.col]);
                                    return true;
                                case THRU:
                                    //穿透事件
                                    parabolaThru(ball[i][j]);
                                    break;
                                // HITCH does not land: the struck ball is pulled toward the
                                // launcher, orphans drop and the shot is removed. When the pulled
                                // ball arrives, toCenterEvent either loads its type as the next
                                // shot or, for reward types, promotes the preview.
                                case HITCH:
                                    hitch(ball[i][j]);
                                    controlSuspendBall();
                                    cBall = null;
                                    return true;
                                // CHOICE does not land: every ball of the struck colour explodes,
                                // orphans drop and the preview moves up.
                                case CHOICE:
                                    choice(ball[i][j]);
                                    cBall = null;
                                    controlSuspendBall();
                                    resetCurrentBall();
                                    return true;
                                // Plain colours land in the computed cell and go through matching
                                // and scoring.
                                default:
                                    rejoin(cBall,xy[1],xy[0]);
                                    cBallcollided(cBall.row,cBall.col);
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //相撞机率之内的
    public void cBallcollided(int row,int col)
    {
        // The preview is promoted first so the launcher is ready again. appointType must be set
        // before judgeColor, which compares every visited cell against it, and judgeNum must
        // follow the fill because it reads sameNum and the marks the fill left.
        cBall = null;
        resetCurrentBall();
        ball[row][col].isNewBorn = true;
        appointType = ball[row][col].type;
        judgeColor(ball[row][col]);
        judgeNum(row,col);
        checkDie();//判断是否结束
        afreshRow();
    }

    /**
     * Empty here; it runs at the end of every landing, from cBallcollided and isChangeCollided.
     */
    public void afreshRow()
    {
    }

    //地图上的各种效果球移动
    public void ballMove()
    {
        // Each cell goes through all four handlers in turn. Each handler does nothing unless its
        // own flag is set, and each rereads the cell because ballDrop or parabolaDropTrack may
        // have emptied it.
        for(int i = ball.length - 1;i >= 0 ;i --)
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
                ballDrop(i,j);//球的下落
                parabolaMoveTrack(ball[i][j]);
                parabolaDropTrack(ball[i][j]);
                hitchMove(ball[i][j]);
            }
        }
    }

    //小球下落
    public void ballDrop(int i,int j)
    {
        if(ball[i][j] != null)
        {
            if(ball[i][j].isDrop)
            {
                // speedY was set to 60 or 70 units per frame by controlSuspendBall.
                ball[i][j].bY += ball[i][j].speedY;
                // bY is in tenths of a pixel, so the screen height is scaled by MULTIPLE before
                // comparing.
                if(ball[i][j].bY >= MyCanvas.screen_h * MULTIPLE)
                {
                    map[i][j] = -1;
                    ball[i][j] = null;
                }
            }
        }
    }

    public void cBall_Move()
    {
        //可发射斜碰撞判断
        if(cBall != null)
        {
            int i;int j;
            switch(cBall.type)
            {
                // For CHANGE and plain shots, fireBallMove returns true once the ball's centre is
                // inside row 0. If no ball is touched there, the shot snaps to the row-0 cell
                // under its centre; for example, a centre x of 630 gives column 630 / 140 = 4.
                case CHANGE:
                if(fireBallMove(cBall))
                    if(!cBallCollide())
                    {
                        i = cBall.getCenterY() / (cBall.bHeight - 20);
                        j = cBall.getCenterX() / cBall.bWidth;
                        rejoin(cBall,i,j);
                        isChange(ball[cBall.row][cBall.col]);
                        return;
                    }
                    break;
                // THRU shots fly straight with no wall bounce until they leave the screen. Then
                // the preview moves up and any orphans left by the balls they knocked out drop.
                case THRU:
                if(thruMove(cBall))
                {
                    cBall = null;
                    resetCurrentBall();
                    controlSuspendBall();
                }
                break;
                default:
                if(fireBallMove(cBall))
                    if(!cBallCollide())
                    {
                        i = cBall.getCenterY() / (cBall.bHeight - 20);
                        j = cBall.getCenterX() / cBall.bWidth;
                        rejoin(cBall,i,j);
                        cBallcollided(cBall.row,cBall.col);
                        return;
                    }
                break;
            }
        }
    }

    //可发射小球移动
    public boolean fireBallMove(Ball ballT)
    {
        // Moves a ball by one frame. Reaching a side wall puts it flush against that wall and
        // reverses speedX, and the top edge clamps bY at 0. Returns true when the centre is in row
        // 0; for example, bY 40 with bHeight 140 gives (40 + 70) / 120 = 0. A falling ball or one
        // with zero speed is left alone and gives false. The aim trace drives pathBall through
        // this same method, so the trace bounces like a real shot.
        if(ballT != null && !ballT.isDrop)
        {
            if(ballT.speedX != 0 || ballT.speedY != 0)
            {
                if(ballT.bX + ballT.bWidth + ballT.speedX >= gameAreaW)
                {
                    ballT.bX += gameAreaW - (ballT.bX + ballT.bWidth);
                    ballT.bY -= gameAreaW - (ballT.bX + ballT.bWidth);
                    ballT.speedX = -ballT.speedX;
                }
                else if(ballT.bX + ballT.speedX <= 0)
                {
                    ballT.bX += 0 - ballT.bX;
                    ballT.bY -= ballT.bX;
                    ballT.speedX = -ballT.speedX;
                }
                else
                    ballT.bX += ballT.speedX;

                if(ballT.bY + ballT.speedY < 0)
                    ballT.bY += 0 - ballT.bY;
                else
                    ballT.bY += ballT.speedY;

                if((ballT.bY + ballT.bHeight / 2) / (ballT.bHeight - 20) == 0)
                    return true;
            }
        }
        return false;
    }

    //判断地图球和可发射球碰撞
    public int collide(Ball ball,Ball mBall)
    {
        // Returns the centre distance when the two balls overlap and -1 otherwise. With both
        // widths 140 the limit is 140, so a distance of 120 returns 120. A cell already cleared in
        // map, or any test after game over, gives -1.
        int be = -1;
        if(mBall != null)
        {
            if (!gameDie && map[ball.row][ball.col] >= 0) {
                //得到发射球和地图的距离
                int bevelEdge = getBevelEdge(ball, mBall);
                //判断距离
                if (bevelEdge < mBall.bWidth / 2 + ball.bWidth / 2)
                    be = bevelEdge;
            }
        }
        return be;
    }

    //距离
    public int getBevelEdge(Ball ball,Ball mBall)
    {
        // Straight-line distance between the centres, from SRAM.sqrt of the squared offsets, in
        // the same tenth-pixel units as positions.
        int w = Math.abs(mBall.getCenterX() - ball.getCenterX());
        int h = Math.abs(mBall.getCenterY() - ball.getCenterY());
        int bevelEdge = SRAM.sqrt(w * w + h * h);
        return bevelEdge;
    }

    //得到当前发射的碰撞点
    public int[] getCollidePosition(Ball ball,Ball mBall,int bevelEdge)
    {
        int []xy = new int[2];
        int len = 0;
        int angleX = 0,angleY = 0;
        //判断发射轨迹和当前地图球碰撞之间的距离
        if(bevelEdge >= 0)
        {
            // len is how far the shot has sunk into the struck ball; for example, 140 - 120 = 20.
            // angleX and angleY move the shot centre back by that depth through the same angle
            // table fireBall uses, and angleX is made negative for a ball moving right, so the
            // correction points against its horizontal travel.
            len = (mBall.bWidth + ball.bWidth) / 2 - bevelEdge;

            angleX = Math.abs(-(Angle.Lsin[(450 - nextStep) % 360] * len / 1000)) ;
            angleY = Angle.Lsin[nextStep] * len / 1000;
            if(mBall.speedX > 0)
                angleX = -angleX;
        }
        //发生碰撞时候所在的地图格子

        int y = (mBall.getCenterY()+angleY)/(mBall.bHeight - 20);
        // The row is the centre y over the 120-unit row pitch. On an offset row, cell x spans x ×
        // 140 - 70 up to x × 140 + 70, so half a cell is added before dividing below. A centre at
        // 350 gives column 2 on a full row but (350 + 70) / 140 = 3 on an offset row.
        int x = (mBall.getCenterX()+angleX)/mBall.bWidth;
        //判断当前行为单双数
        if((y + singleOrDouble) % 2 != 0)
        {
            //双数行落地点x坐标
            x = (mBall.getCenterX()+mBall.bWidth/2+angleX)/mBall.bWidth;
        }

        if(x > 7) x = 7;
        else if(x < 0) x = 0;
        // If the chosen cell is taken, the ball moves down one row and one column, the direction
        // set by that row's parity. If that cell is taken as well, it steps back one column.
        // Columns are clamped to 0..7 after each move.
        if(map[y][x] >= 0)
        {
            y ++;
            if((y + singleOrDouble) % 2 != 0)//下一行判断单双数
                x ++;
            else
                x --;
            if(x > 7) x = 7;
            else if(x < 0) x = 0;
            //判断同样地图行
            if(map[y][x] >= 0)
                if((y + singleOrDouble) % 2 != 0)//下一行判断单双数
                    x --;
                else
                    x ++;
        }
        if(x > 7) x = 7;
        else if(x < 0) x = 0;
        xy[0] = x;
        xy[1] = y;

        return xy;
    }

    //地图小球重新传回地图
    public void rejoin(Ball mBall,int y,int x)
    {
        // Writes the ball into the grid at row y, column x: it sets the map code, snaps the
        // position to the cell, stops the ball and records its row and column. Any ball already in
        // that cell is replaced. On an offset row, column 0 is moved to 1, since that slot never
        // holds a ball.
        if((y + singleOrDouble) % 2 == 0)
        {
            map[y][x] = mBall.type;
            mBall.setPosition(x * bCellWidth,y * (bCellHeight - 20));
            mBall.setSpeed(0,0);
            mBall.setRowCol(y,x);
            ball[y][x] = mBall;
        }
        else //错位行接球,要平移半个球
        {
            if(x == 0)
                x = 1;
            map[y][x] = mBall.type;
            mBall.setPosition(x * bCellWidth - bCellWidth / 2,y * (bCellHeight - 20));
            mBall.setSpeed(0,0);
            mBall.setRowCol(y,x);
            ball[y][x] = mBall;
        }
    }

    /**
     * Type the flood fill matches against, set by cBallcollided just before judgeColor runs.
     */
    byte appointType;
    //判断地图球sameness(还没有验证的)
    public void judgeColor(Ball b)
    {
        // sameness NOT_JUDGE marks a ball not yet visited in this match search, and
        // JUDGE_COLOR_YES marks one already counted. Setting it before recursing is what stops the
        // flood fill from bouncing between neighbours forever.
        if(b.sameness == Ball.NOT_JUDGE)
        {
            // Types are compared modulo 10, so a special code 1x counts as colour x; for example,
            // 13 matches 3.
            if(map[b.row][b.col] % 10 == appointType % 10)
            {//判断同类
                if(b.sameness != Ball.JUDGE_COLOR_YES)
                {
                    sameNum ++;
                    b.sameness = Ball.JUDGE_COLOR_YES;
                }

                //判断左右同类
                judge(b,-1,0);
                judge(b,1,0);
                judge(b,0,-1);
                judge(b,0,1);

                //判断本行上下判断
                if((b.row + singleOrDouble) % 2 == 0)
                {
                    // A full row sits half a cell right of the offset rows beside it. So besides
                    // the same column above and below, its other two neighbours are at column + 1,
                    // while an offset row's are at column - 1 (the else branch). Together with
                    // left and right, that gives the six cells touching a ball.
                    judge(b,-1,1);
                    judge(b,1,1);
                }
                else
                {
                    judge(b,-1,-1);
                    judge(b,1,-1);
                }
            }
        }
    }

    /**
     * Follows one neighbour offset. The target is bounds-checked against the 14 × 8 grid and
     * entered only if it holds a ball that is still in play (map >= 0), so falling or exploding
     * balls never join a match.
     */
    public void judge(Ball b,int isRow,int isCol)
    {
        //判断同类数
        if(b.row + isRow >= 0 && b.row + isRow < row)
            if(b.col + isCol >= 0 && b.col + isCol < col)
                if(ball[b.row + isRow][b.col + isCol] != null && map[b.row + isRow][b.col + isCol] >= 0)
                    judgeColor(ball[b.row + isRow][b.col + isCol]);
    }

    /**
     * Count of matching balls found by the current flood fill; judgeNum resets it after each
     * landing.
     */
    byte sameNum;
    /**
     * Three or more connected balls of one color explode, scoring getScore(3) = (27 + 15) *
     * doubleNum = 42 * doubleNum for three. Otherwise the marks in the shot's row and the rows
     * directly above and below go back to NOT_JUDGE. sameNum is cleared either way.
     */
    public void judgeNum(int ii,int jj)
    {
        if(sameNum >= 3)
        {
            // setBallBomb clears the matched cells from map before controlSuspendBall walks down
            // from row 0, so the orphan search already treats the exploding group as gone.
            setBallBomb();
            controlSuspendBall();
            addScore += getScore(sameNum);
        }
         else
            setBallDefault(ii,jj);
        sameNum = 0;
    }

    //爆炸
    public void setBallBomb()
    {
        // Every ball still marked JUDGE_COLOR_YES belongs to the matched group. Clearing its map
        // cell at once makes suspend checks and collisions ignore it while it animates. gain() then
        // sends special balls to the launcher instead of exploding them.
        for(int i = ball.length - 1;i >=  0;i --)
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
                if(ball[i][j] != null)
                {
                    if(ball[i][j].sameness == Ball.JUDGE_COLOR_YES)
                    {
                        ball[i][j].sameness = Ball.NOT_JUDGE;
                        ball[i][j].isBomb = true;
                        map[i][j] = -1;
                        gain(ball[i][j]);
                    }
                }
            }
        }
        if(ic.audio.vibrate)
            ThisMIDlet.dis.vibrate(500);
    }

    public void setBallDefault(int ii,int jj)
    {
        if(ii - 1 >= 0)
        {
            for(int j = ball[ii - 1].length - 1;j >= 0;j --)
                if(ball[ii - 1][j] != null)
                    ball[ii - 1][j].sameness = Ball.NOT_JUDGE;
        }
        for(int j = ball[ii].length - 1;j >= 0;j --)
            if(ball[ii][j] != null)
                ball[ii][j].sameness = Ball.NOT_JUDGE;

        if(ii + 1 < row)
        {
            for(int j = ball[ii + 1].length - 1;j >= 0;j --)
                if(ball[ii + 1][j] != null)
                    ball[ii + 1][j].sameness = Ball.NOT_JUDGE;
        }
    }

    //悬挂缩落功能
    public void controlSuspendBall()
    {
        // Works in two passes. First, checkSuspend floods from every row-0 ball and sets
        // isSuccessively on each ball connected to the top. Then every ball still in play but
        // unmarked is taken out of map; if it is not exploding, it falls at 60 or 70 units per
        // frame and gain is applied to it. The marks are cleared in the same sweep so the next
        // call starts fresh.
        for(int k = 0;k < col;k ++ )
            checkSuspend(ball[0][k]);
        int suspendNum = 0;
        for(int i = ball.length - 1;i >=  0;i --)
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
                if(ball[i][j] != null) 
                {
                    if(!ball[i][j].isSuccessively && map[i][j] >= 0) //未与顶部相连的球
                    {
                        map[i][j] = -1;
                        if(!ball[i][j].isBomb)
                        {
                            ball[i][j].isDrop = true;
                            ball[i][j].speedY = ((rd.nextInt() >>> 1) % 2 + 6)*MULTIPLE;
                            ball[i][j].isSuccessively = false;
                            suspendNum ++;
                            gain(ball[i][j]);
                        }
                       
                    }
                    else//与顶部相连的球
                        ball[i][j].isSuccessively = false;
                }
            }
        }

        // Falling balls score as a group of count + 5: one ball gives getScore(6) = (216 + 30) ×
        // doubleNum = 246 × doubleNum, and two give getScore(7) = 378 × doubleNum.
        if(suspendNum > 0)
            addScore += getScore(suspendNum + 5);
    }

    //判断悬挂
    public void checkSuspend(Ball b)
    {
        // Depth-first walk from a row-0 ball. isSuccessively is set before the neighbours are
        // visited, so no ball is visited twice. Cells with map -1 are never entered, so a falling
        // or exploding ball breaks the chain to the top.
        if(b != null && !b.isSuccessively)
        {
            if(map[b.row][b.col] >= 0)
            {
                b.isSuccessively = true;
                //判断左右
                suspend(b,-1,0);
                suspend(b,1,0);
                suspend(b,0,-1);
                suspend(b,0,1);
                //本行上下
                if((b.row + singleOrDouble) % 2 == 0)
                {
                    suspend(b,-1,1);
                    suspend(b,1,1);
                }
                else
                {
                    suspend(b,-1,-1);
                    suspend(b,1,-1);
                }
            }
        }
    }

    public void suspend(Ball b,int isRow,int isCol)
    {
        // Same bounds and in-play tests as judge, used for the connection walk.
        if(b.row + isRow >= 0 && b.row + isRow < row)
            if(b.col + isCol >= 0 && b.col + isCol < col)
                if(ball[b.row + isRow][b.col + isCol] != null && map[b.row + isRow][b.col + isCol] >= 0)
                    checkSuspend(ball[b.row + isRow][b.col + isCol]);
    }


    void crump(Ball b)
    {
        // Runs when a CRUMP ball's explosion animation ends. around marks any Ball object in each
        // of the six neighbouring cells as exploding, whatever its colour, clears its map cell and
        // applies gain; orphans then drop.
        if(b.type == CRUMP)
        {
            around(b,-1,0);
            around(b,1,0);
            around(b,0,-1);
            around(b,0,1);
            if((b.row + singleOrDouble) % 2 == 0)
            {
                around(b,-1,1);
                around(b,1,1);
            }
            else
            {
                around(b,-1,-1);
                around(b,1,-1);
            }
            controlSuspendBall();
        }
    }

    void around(Ball b,int isRow,int isCol)
    {
        if(b.row + isRow >= 0 && b.row + isRow < row)
            if (b.col + isCol >= 0 && b.col + isCol < col)
                if (ball[b.row + isRow][b.col + isCol] != null) {
                    ball[b.row + isRow][b.col + isCol].isBomb = true;
                    map[b.row + isRow][b.col + isCol] = -1;
                    gain(ball[b.row + isRow][b.col + isCol]);
                }
    }


    /**
     * Stored upward shifts, earned when a BEATBACK ball reaches the launcher; enforceBack spends
     * one per call.
     */
    byte backTimes = 0;
    //允许实现退指功能,每次调用最多退一次
    void enforceBack()
    {
        if(backTimes > 0)
        {
            beatBack();
            backTimes --;
        }
    }

    //地图球整体上移一行
    void beatBack()
    {
        // Moves every row up by one: the balls in row 0 are overwritten and row 13 is left empty.
        // Flipping singleOrDouble first keeps each ball's horizontal offset, since its row index
        // also drops by one. Each ball keeps bX and takes bY from its new row; for example, a ball
        // in row 5 at 600 goes to row 4 at 480.
        singleOrDouble =(byte)(++singleOrDouble % 2);
        //把后面的置过来
        for(int i = 0;i < ball.length;i ++)
        {
            for(int j = 0;j < ball[i].length;j ++)
            {
                if(i + 1 < row)
                {
                    ball[i][j] = ball[i + 1][j];
                    ball[i + 1][j] = null;
                    map[i][j] = map[i + 1][j];
                    map[i + 1][j] = -1;
                    if(ball[i][j] != null)
                    {
                        ball[i][j].setRowCol(ball[i][j].row - 1,ball[i][j].col);
                        ball[i][j].setPosition(ball[i][j].bX,ball[i][j].row *  (ball[i][j].bHeight - 20));
                    }
                }
            }
        }
    }

    //变色球
    void isChange(Ball b)
    {
        // The CHANGE ball turns into a random plain colour 0..7, and every neighbouring ball still
        // in play takes the same code, so a one-colour cluster forms around it.
        if(b.type == CHANGE)
        {
            b.type = getRandomColorBall();
            map[b.row][b.col] = b.type;
            aroundChange(b,-1,0);
            aroundChange(b,1,0);
            aroundChange(b,0,-1);
            aroundChange(b,0,1);

            if((b.row + singleOrDouble) % 2 == 0)
            {
                aroundChange(b,-1,1);
                aroundChange(b,1,1);
            }
            else
            {
                aroundChange(b,-1,-1);
                aroundChange(b,1,-1);
            }
            isChangeCollided(b);
        }
    }

    void isChangeCollided(Ball b)
    {
        // Finishes a CHANGE shot like cBallcollided but without judgeColor or judgeNum. mBallFire
        // is cleared here directly because resetCurrentBall leaves it alone when there is no
        // preview.
        ball[b.row][b.col].isNewBorn = true;
        checkDie();//判断是否结束
        cBall = null;
        resetCurrentBall();
        mBallFire = false;
        afreshRow();
    }

    void aroundChange(Ball b,int isRow,int isCol)
    {
        if(b.row + isRow >= 0 && b.row + isRow < row)
            if(b.col + isCol >= 0 && b.col + isCol < col)
                if(map[b.row + isRow][b.col + isCol] >= 0)
                {
                    if(ball[b.row + isRow][b.col + isCol] != null)
                    {
                            ball[b.row + isRow][b.col + isCol].setType(b.type);
                            map[b.row + isRow][b.col + isCol] = b.type;
                    }
                }
    }

    byte getRandomColorBall()
    {
        // Gives plain colours only: the sign bit is dropped, so the remainder is 0..7.
        byte typeN = (byte)((rd.nextInt() >>> 1) % ballTypeTotal);

        return typeN;
    }

    //穿透
    void parabolaThru(Ball b)
    {
        // Knocks the struck ball out on a 45-degree arc with v0 10, away from the side the shot
        // came from: if the shot's centre is right of the ball, vx is negated and the ball flies
        // left. Its map cell is cleared at once, so matching and later collisions ignore it, and
        // it scores 250 × doubleNum.
        mBallFire = true;
        b.parabolaToBottom = true;

        b.tempX = b.bX;
        b.tempY = b.bY;
        b.v0 = 10;
        b.angle = 45;
        b.vx = Angle.Lsin[90 - b.angle] * 100 * b.v0;
        b.vy = Angle.Lsin[b.angle] * 100 * b.v0;
        if(cBall.getCenterX() > b.getCenterX())
            b.vx = - b.vx;
        map[b.row][b.col] = -1;
        addScore += 250 * doubleNum;
    }

    void parabolaDropTrack(Ball b)
    {
        if(b != null)
        {
            // Removes the ball once its centre passes the screen bottom, compared in tenths of a
            // pixel.
            if(b.parabolaToBottom)
            {
                track(b);
                if(b.getCenterY() > MyCanvas.screen_h * MULTIPLE)
                    ball[b.row][b.col] = null;
            }
        }
    }

    /**
     * Moves the ball in a straight line with no wall bounce. Returns true once the ball is more
     * than 50 units past the left edge, beyond the right screen edge, or more than 50 units above
     * the top.
     */
    boolean thruMove(Ball ballT)
    {
        if(ballT != null)
        {
            if(ballT.speedX != 0 || ballT.speedY != 0)
            {
                ballT.bX += ballT.speedX;
                ballT.bY += ballT.speedY;
                if(ballT.bX < -50 || ballT.bX / MULTIPLE > MyCanvas.screen_w || ballT.bY < -50)
                    return true;
            }
        }
        return false;
    }

    /**
     * fireBall uses one charge per shot, and an AIM_AT ball reaching the launcher adds five. While
     * any charges remain, calculateFireBallPath draws a longer trace and the landing-cell marker.
     */
    protected byte AIM_AT_Num = 5;//可使用的锁定攻击次数
    void setAIM_AT_Num(int i)
    {
        AIM_AT_Num += i;
    }

    void reduceAIM_AT_Num()
    {
        if(AIM_AT_Num > 0)
            AIM_AT_Num -- ;
    }

    //吸附球
    void hitch(Ball b)
    {
        // Gives the struck ball a velocity toward the launcher. xL and yL are the offsets to the
        // launcher in pixels; sin and cos are those offsets over the distance, scaled by 1024, and
        // each speed is that ratio × 100 / 1000. For example, a ball 100 px straight above gives
        // cos 1024 and speedY 102. Its map cell is cleared so it leaves the grid.
        b.hitchToCenter = true;
        int xL = (centerX - b.getCenterX()) / MULTIPLE,
                yL = (centerY - b.getCenterY()) / MULTIPLE,
                bevel = SRAM.sqrt(xL * xL + yL * yL);
        int sin = (xL << 10) / bevel;
        int cos = (yL << 10) / bevel;

        b.speedX = sin * 10 * MULTIPLE / 1000;
        b.speedY = cos * 10 * MULTIPLE / 1000;
        map[b.row][b.col] = -1;
    }

    void hitchMove(Ball b)
    {
        // Moves the pulled ball each frame and pins it as it arrives. Once it passes the
        // launcher's x it is held on that column, and once it reaches the launcher's y both
        // coordinates are set to the launcher spot, so the exact-centre test can then hand it to
        // toCenterEvent.
        if(b != null)
        {
            if(b.hitchToCenter)
            {
                b.bX += b.speedX;
                b.bY += b.speedY;
                if(b.speedX < 0)
                {
                    if(b.getCenterX() <= centerX)
                    {
                        b.speedX = 0;
                        b.bX = centerX - bCellWidth / 2;
                    }
                }
                else if(b.speedX > 0)
                {
                    if(b.getCenterX() >= centerX)
                    {
                        b.speedX = 0;
                        b.bX = centerX - bCellWidth / 2;
                    }
                }
                if(b.getCenterY() >= centerY)
                {
                    b.speedX = 0;
                    b.bX = centerX - bCellWidth / 2;
                    b.speedY = 0;
                    b.bY = centerY - bCellHeight / 2;
                }
                if(b.getCenterX() == centerX && b.getCenterY() == centerY)
                {
                    toCenterEvent(b);
                }
            }
        }
    }

    byte time;
    protected byte doubleNum = 1;
    /**
     * time counts ticks while ThisMIDlet.isTime is set. Every ten ticks doubleNum is halved, but
     * never below 1, so a multiplier of 4 falls to 2 after ten ticks and to 1 after ten more.
     */
    void doubleMute()
    {
        if(ThisMIDlet.isTime)
            time ++;
        if(time >= 10)
        {
            time = 0;
            if(doubleNum > 1)
                doubleNum >>= 1;
        }
    }

    void doubleGain()
    {
        // Each DOUBLE ball doubles the multiplier used by getScore and the THRU bonus.
        doubleNum <<= 1;
    }

    //选色事件
    void choice(Ball b)
    {
        // Explodes every ball still in play whose colour matches the struck ball modulo 10, the
        // struck ball included. Each one adds getScore(5) = 150 × doubleNum, so four matching
        // balls give 600 × doubleNum; specials among them fly to the launcher instead of
        // exploding.
        for(int i = 0;i < ball.length;i ++)
        {
            for(int j = 0;j < ball[i].length;j ++)
            {
                if(ball[i][j] != null)
                {
                    if(map[i][j] >= 0)
                    {
                        if(ball[i][j].type % 10 == b.type % 10)
                        {
                            ball[i][j].isBomb = true;
                            map[i][j] = -1;
                            gain(ball[i][j]);
                            addScore += getScore(5);
                        }
                    }
                }
            }
        }
    }

    //剔除小球
    boolean gain(Ball b)
    {
        // Specials 11 to 17 are not destroyed: their explosion flag is cleared, they arc to the
        // launcher, and mBallFire blocks firing until toCenterEvent lands them. CRUMP (10) and
        // plain colours give false and explode where they are.
        if(
                b.type == BEATBACK
                || b.type == CHANGE
                || b.type == THRU
                || b.type == AIM_AT
                || b.type == HITCH
                || b.type == DOUBLE
                || b.type == CHOICE
          )
        {
            b.isBomb = false;
            mBallFire = true;
            parabola(b);
            map[b.row][b.col] = -1;
            return true;
        }
        return false;
    }

    /**
     * Special ball codes. The grid stores them directly, and matching uses code % 10, so each also
     * counts as one of the colours 0..7.
     */
    public final byte CRUMP = 10, 
            BEATBACK = 11,
            CHANGE = 12,
            THRU = 13,
            AIM_AT = 14,
            HITCH = 15,
            DOUBLE = 16,
            CHOICE = 17;
    //抛物线
    void parabola(Ball b)
    {
        // Sets up the arc to the launcher. v0 is the horizontal gap divided by 100: a ball centred
        // at 260 gets (560 - 260) / 10 / 10 = 3 and flies right. A ball less than 100 units left
        // of the launcher gets v0 1. One less than 100 units right of it, or directly above, keeps
        // v0 0, so vx and vy are 0 and track lets it fall straight down. b.angle is not set here,
        // so the Ball's own value picks the launch angle.
        b.parabolaToCenter = true;

        b.tempX = b.bX;
        b.tempY = b.bY;
        b.v0 = (centerX - b.getCenterX()) / MULTIPLE / 10;
        int tV0 = b.v0;
        b.v0 = b.v0 < 0?-b.v0:b.v0;
        if(b.v0 == 0)
            if(b.getCenterX() < centerX)
                b.v0 = 1;
            else
                tV0 = -1;
        b.vx = Angle.Lsin[90 - b.angle] * 100 * b.v0;
        b.vy = Angle.Lsin[b.angle] * 100 * b.v0;

        b.vx = tV0 < 0?-b.vx:b.vx;
    }

    void parabolaMoveTrack(Ball b)
    {
        if(b != null)
        {
            if(b.parabolaToCenter)
            {
                track(b);
                // Once the ball passes the launcher horizontally it is pinned to that column. Once
                // it falls to the launcher's height it is pinned there too.
                if(b.getCenterX() >= centerX && b.vx >= 0 || b.getCenterX() <= centerX && b.vx <= 0)
                    b.setPosition(centerX - bCellWidth / 2,b.bY);
                if(b.getCenterY() >= centerY)
                {
                    b.setPosition(centerX - bCellWidth / 2, b.bY);
                    b.setPosition(b.bX, centerY - bCellHeight / 2);
                }
                // Only a ball pinned on both axes goes to toCenterEvent, which removes it from the
                // grid.
                if(b.getCenterX() == centerX && b.getCenterY() >= centerY)
                {
                    toCenterEvent(b);
                    return;
                }
            }
        }
    }

    void toCenterEvent(Ball b)
    {
        // Pays out a ball that has reached the launcher. BEATBACK banks an upward shift, AIM_AT
        // adds five aim charges and DOUBLE doubles the multiplier. Any other type becomes the
        // loaded shot, replacing the current one. If the launcher is still empty afterwards the
        // preview moves up; the ball's cell is then cleared and firing is allowed again.
        switch(b.type)
        {
            case BEATBACK:
                backTimes ++;
                break;
            case AIM_AT:
                setAIM_AT_Num(5);
                break;
            case DOUBLE:
                //计得分
                doubleGain();
                break;
            default:
                //初始化发射球
                initMoveBall(b.type);
                break;
        }
        if(cBall == null)
            resetCurrentBall();
        ball[b.row][b.col] = null;
        mBallFire = false;
    }
    //运行轨迹
    void track(Ball b)
    {
        // t advances once every two calls, so the arc plays at half the frame rate.
        b.tTemp ++;
        if(b.tTemp >= 2)
        {
            b.t ++;
            b.tTemp = 0;
        }
        // Horizontal motion is linear in t, with windSpeed added to vx. The result is scaled back
        // into 1/MULTIPLE units and offset from the start point tempX.
        b.bX = ((b.vx + b.windSpeed * 10) * b.t / 100000) * 10 + b.tempX;
        // The vertical position rises by vy × t and falls by 100000 × t², scaled the same way as
        // x; the leading minus is there because screen y grows downward. pianyi adds 400000 × t
        // when vy is positive and 280 × t when vy is negative. With vy 0 the ball only falls: 10,
        // 40 and 90 units below tempY at t = 1, 2 and 3.
        int pianyi = b.t * 400000;
        if(b.vy == 0)
            pianyi = 0;
        else if(b.vy < 0)
            pianyi = 280 * b.t;
        b.bY = - ((b.vy * b.t - 100000 * b.t * b.t + pianyi) / 100000) * 10 + b.tempY;
    }

    //初始化发射球
    public void initMoveBall(int type)
    {
        // A negative type draws a colour from those on the board. Otherwise the given type is
        // used, which is how readMap restores the saved shot and toCenterEvent loads a special.
        // The new ball replaces cBall at the launcher.
        if(type < 0)
        {
            statisticType();//地图球种类统计
            currentBallType = getRandomType();
        }
        else
            currentBallType = (byte)type;
        cBall = new Ball();
        cBall.setPosition(centerX - bCellWidth / 2, centerY - bCellHeight / 2);
        cBall.sW_H(bCellWidth, bCellHeight);
        cBall.setType(currentBallType);
    }

    //重新排列可发射球
    public void resetCurrentBall()
    {
        // Promotes the preview to the launcher and draws a fresh preview. With no preview, for
        // example after its explosion ended, nothing changes and mBallFire keeps its value.
        if(nextBall != null)
        {
            cBall = nextBall;
            currentBallType = nextBallType;
            cBall.setPosition(centerX - bCellWidth / 2, centerY - bCellHeight / 2);
            cBall.sW_H(bCellWidth, bCellHeight);
            cBall.setType(currentBallType);
            //重新设置下一个
            resetNextBall(-1);
            mBallFire = false;
        }
    }

    //下一个球
    public void resetNextBall(int type)
    {
        // Uses the same type rule as initMoveBall, but places the ball at the preview spot.
        if(type < 0)
        {
            statisticType();
            nextBallType = getRandomType();
        }
        else
            nextBallType = (byte)type;
        nextBall = new Ball();
        nextBall.setPosition(nextBallX - bCellWidth / 2, nextBallY - bCellHeight / 2);
        nextBall.sW_H(bCellWidth, bCellHeight);
        nextBall.setType(nextBallType);
    }

    //  地图种类数的统计方法
    // 0 ,1 ,2 ,3 ,4 ,5 ,6 ,7
    // 10 ,11 ,12 ,13 ,14 ,15 ,16 ,17 特殊的表示
    private byte[] statisticType = new byte[]{-1,-1,-1,-1,-1,-1,-1,-1};
    /**
     * Rebuilds the list of distinct colours on the board, with -1 marking a free slot. Codes are
     * reduced modulo 10 before being stored, so a board holding 3, 13 and 5 gives {3, 5, -1, ...},
     * in order of first appearance while scanning row by row.
     */
    public void statisticType()
    {
        for(int k = 0;k < statisticType.length;k ++)
            statisticType[k] = -1;
        for(int i = 0;i < map.length;i ++)
        {
            for(int j = 0;j < map[i].length;j ++)
            {
                if(map[i][j] >= 0)
                {
                    if(!checkTypeIsSame((byte)(map[i][j] % 10)))
                        addType(map[i][j]);
                }
            }
        }
    }

    public boolean checkTypeIsSame(byte value)
    {
        for(int k = 0;k < statisticType.length;k ++)
            if(statisticType[k] == value)
                return true;
        return false;
    }

    public void addType(byte value)
    {
        for(int k = 0;k < statisticType.length;k ++)
            if(statisticType[k] < 0)
            {
                statisticType[k] = (byte)(value % 10);
                break;
            }
    }

    public byte getTypeNum()
    {
        byte num = 0;
        for(int k = 0;k < statisticType.length;k ++)
            if(statisticType[k] >= 0)
                num ++;
        return num;
    }

    /**
     * Picks uniformly among the colours on the board, so a new shot always has something to match.
     * An empty board allows any of the eight colours. A special code is never returned.
     */
    public byte getRandomType()
    {
        byte typeN = getTypeNum();
        if(typeN > 0)
            typeN = statisticType[(rd.nextInt() >>> 1) % typeN];
        else //若是地图没有球的种类
            typeN = (byte)((rd.nextInt() >>> 1) % ballTypeTotal);
        return typeN;
    }

    //增加每次发射球的次数
    public void addFiretimes()
    {
        fireTimes ++;
    }

    //地图球整体下移一行
    public void changeForBallPosition()
    {
        // Moves every ball down one row. Walking from the bottom up moves each ball exactly once,
        // because each cell is filled before the row above it is copied. Then a new top row is
        // generated, the shot count restarts and the game-over row is checked.
        for(int i = ball.length - 1;i >= 0;i --)
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
                if(i - 1 >= 0)
                {
                    if(ball[i - 1][j] != null)
                    {
                        ball[i][j] = ball[i - 1][j];
                        ball[i - 1][j] = null;
                        ball[i][j].setRowCol(ball[i][j].row + 1,ball[i][j].col);
                        ball[i][j].setPosition(ball[i][j].bX,ball[i][j].row * (ball[i][j].bHeight - 20));

                        map[i][j] = map[i - 1][j];
                        map[i - 1][j] = -1;
                    }
                }
            }
        }
        bornAgain();
        fireTimes = 0;
        checkDie();//判断是否结束
    }

    //顶部生成新的一行
    public void bornAgain()
    {
        // The parity flip matches the one-row downward shift just made. On an offset row, column 0
        // stays empty.
        singleOrDouble =(byte)(++singleOrDouble % 2);

        for(int j = 0;j < ball[0].length;j ++)
        {
            if(singleOrDouble % 2 == 0 || j != 0)
            {
                map[0][j] = getRandomNumber();
                ball[0][j] = new Ball();
                ball[0][j].setType(map[0][j]);
                ball[0][j].setRowCol(0,j);
                if(singleOrDouble % 2 == 0)
                ball[0][j].setPosition(j * ball[0][j].bWidth,0);
                else
                ball[0][j].setPosition(j * ball[0][j].bWidth - ball[0][j].bWidth / 2,0);
                ball[0][j].isNewBorn = true;
            }
        }
    }

    public byte getRandomNumber()
    {
        // Gives a colour 0..7 plus 10 one time in eight: the tens value is kept only when the
        // second draw gives 1. For example, colour 4 with that draw gives 14, AIM_AT; otherwise
        // the code is a plain colour.
        byte gewei = (byte)((rd.nextInt() >>> 1) % ballTypeTotal);
        byte shiwei = (byte)((rd.nextInt() >>> 1) % ballTypeTotal * 10);
        if(shiwei != 10)
            shiwei = 0;
        return (byte)(gewei + shiwei);
    }

    //得分计算
    public int getScore(int num)
    {
        // n³ + 5n, times the multiplier: 3 balls give 42, 4 give 84, 5 give 150 and 6 give 246.
        return (num * num * num + num * 5) * doubleNum;
    }

    /**
     * Moves pending addScore into currentScore one chunk per call so the display counts up. Amounts
     * of 100000 and over move 10000, 10000 and over move 1000, over 100 move 100, 10..100 move 10,
     * and below 10 move 1. For example, 246 goes to 146, 46, 36, 26, 16, 6, then 5 down to 0.
     * Negative amounts count down the same way, and the total is clamped at 0.
     */
    public void addScore()
    {
        int tempS = Math.abs(addScore);
        if(tempS != 0)
        {
            int score = 0;
            if(tempS >= 100000)
                score = 10000;
            else if(tempS >= 10000)
                score = 1000;
            else if(tempS > 100)
                score = 100;
            else if(tempS >= 10)
                score = 10;
            else
                score = 1;
            if(addScore < 0)
                score = -score;
            currentScore += score;
            addScore -= score;
            if(currentScore < 0)
            {
                currentScore = 0;
                addScore = 0;
            }
        }
    }

    //检查游戏是否结束
    public void checkDie()
    {
        // Sets gameDie when any ball in row 12 is still in play and not exploding. The flag is not
        // cleared here.
        for(int j = 0;j < ball[dieRow].length;j ++)
            if(ball[dieRow][j] != null && map[dieRow][j] >= 0 && !ball[dieRow][j].isBomb)
            {
                gameDie = true;
            }
    }

    //按手工键交换球
    public void currentChangeForNext()
    {
        // Swaps the types of the loaded and preview balls while nothing is in flight, and updates
        // the saved type fields to match.
        if(!mBallFire)
        {
            byte type = cBall.type;
            cBall.setType(nextBall.type);
            nextBall.setType(type);
            nextBallType = type;
            currentBallType = cBall.type;
        }
    }

    //发射球的路径
    private Ball pathBall = new Ball();
    /**
     * Kept between frames, so pathMove can overwrite it in place when the trace reaches the top
     * row.
     */
    private int [] xy;//路径预测的落点格子
    /**
     * Draws the aim trace by flying pathBall, a copy of the shot, from the launcher one step per
     * loop, drawing a small ball after each step. With aim charges the trace runs up to 22 dots
     * and ends in a ring of six dots circling the predicted landing cell. Without charges it stops
     * after 4 dots, or at the first collision once at least one dot has been drawn.
     */
    public void calculateFireBallPath(Graphics g)
    {
        //按照发射的轨迹
        //循环
        int x = Angle.Lsin[(450 - nextStep) % 360] * moveLen / 1000,
        y = - (Angle.Lsin[nextStep] * moveLen) / 1000;
        pathBall.setSpeed(x,y);
        pathBall.setPosition(centerX - bCellWidth / 2,centerY - bCellHeight / 2);
        pathBall.sW_H(bCellWidth,bCellHeight);
        pathBall.setType(currentBallType);
        int sbw = Load.iSmallBall.getWidth() / 8,sbh = Load.iSmallBall.getHeight();
        if(cBall != null)//如果路径小球不是空的,那么就用当前球的种类来替代,路径小球
            pathBall.setType(cBall.type);
        int i = 0,R = 70;
        byte sp = 15;
        int tX,tY;

        while(true)
        {
            //每一个因为撞到边的位置不相等，那么就需要进行验证了,那么可能是双数或者是单数
            if(pathMove() || fireBallPathCollide())
            {
                if(AIM_AT_Num > 0)
                {
                    if(xy != null)
                    {
                        g.setColor(SRAM.color[pathBall.gGWType()]);
                        // The ring is centred on the landing cell, with a radius of 70 units and
                        // dots 60 degrees apart. nS advances 15 degrees per drawn frame so the
                        // ring turns. On an offset row, column 0 becomes 1, as in rejoin.
                        int offsetx = (xy[1] + singleOrDouble) % 2 == 0 ? 0 : -bCellWidth / 2;
                        if((xy[1] + singleOrDouble) % 2 != 0)
                            if(xy[0] == 0)
                                xy[0] = 1;
                        for(int j = 0;j < 6;j ++)
                        {
                            tX = Angle.Lsin[(450 - (nS + j * 60) % 360) % 360] * R / 1000 + xy[0] * bCellWidth + offsetx + bCellWidth / 2;
                            tY = xy[1] * (bCellHeight - 20) + bCellHeight / 2 - Angle.Lsin[(nS + j * 60) % 360] * R / 1000;
                            SRAM.drawClip(g,tX / MULTIPLE - sbw / 2,tY / MULTIPLE - sbh / 2, sbw, sbh, -sbw * pathBall.gGWType(),0,Load.iSmallBall); //绘制小圆点，代替箭头
                        }
                        nS += sp;nS = nS % 360;
                        pathBall.setRowCol(xy[1], xy[0]);
                    }
                    return;//循环绘制
                }
                if(i > 0)
                    return ;
            }
            SRAM.drawClip(g,pathBall.gRtCnX() - sbw / 2,pathBall.gRtCnY() - sbh / 2, sbw, sbh,-sbw * pathBall.gGWType(),0,Load.iSmallBall); //绘制小圆点，代替箭头
            // With charges the loop returns after dot i = 21; without charges, after i = 3.
            if(AIM_AT_Num > 0 ? i > 20 : i >= 3)
                return ;
            i ++;
        }
    }
    /** 发射小球自身的动态 **/
    public boolean pathMove() {
        // One step of the trace. THRU shots move straight and never report an end here. Other
        // shots bounce off the walls; on reaching row 0 with nothing hit, the row-0 cell under the
        // centre becomes the landing cell, written into xy only if an earlier trace created it.
        switch(pathBall.type)
        {
            case THRU:
                thruMove(pathBall);
                break;
            default:
                if(fireBallMove(pathBall))
                    if(!fireBallPathCollide())
                    {
                        if(xy != null)
                        {
                            xy[0] = pathBall.getCenterX() / pathBall.bWidth;
                            xy[1] = pathBall.getCenterY() / (pathBall.bHeight - 20);
                        }
                        return true;
                    }
                    break;
        }
        return false;
    }


    /** 发射小球碰撞预测 **/
    public boolean fireBallPathCollide()
    {
        // Same scan as cBallCollide, but it only records the landing cell. HITCH and CHOICE mark
        // the struck ball's own cell, since those shots act on it instead of landing.
        for(int i = ball.length - 1;i >=0; i -- )
        {
            for(int j = ball[i].length - 1;j >= 0;j --)
            {
              if(ball[i][j] != null)
              {
                //判断此小球的type，再取相应的值
                if(!ball[i][j].isDrop)
                {
                    int collide = collide(ball[i][j],pathBall);
                    if(collide >= 0)
                    {
                        switch(pathBall.type)
                        {
                            case HITCH:// 吸附球
                            case CHOICE://选色球
                                xy = new int[]{j, i};
                                return true;
                            default:
                                xy = getCollidePosition(ball[i][j],pathBall,collide);
                                return true;
                        }
                    }
                }

              }
            }
        }
        return false;
    }

    byte grayUpNum,bombUpNum ;
    {
        // Both sweeps start at the bottom row before any constructor code runs.
        grayUpNum = (byte)(ball.length - 1);
        bombUpNum = (byte)(ball.length - 1);
    }
    //球全部变灰
    public void setBallGrayDie()
    {
        // After game over, greys one row per call from the bottom up, 14 calls in all, and the
        // first call also greys the launcher and preview balls. Setting isDieAllGray then lets
        // keyPressed open name entry, and the counter is reset for the next game.
        if(gameDie)
        {
            if(!isDieAllGray)
            {
                if(grayUpNum == ball.length -1)
                {
                    if(nextBall != null)
                        nextBall.grayDie = true;
                    if(cBall!= null)
                        cBall.grayDie = true;
                    //底部球变灰处理
                    setBottomBallGray();
                }
                for(int i = ball.length - 1;i >= 0;i --)
                {
                    if(i == grayUpNum)
                    {
                        for(int j = 0;j < ball[i].length;j ++)
                        {
                            if(ball[i][j] != null)
                            {
                                ball[i][j].grayDie = true;
                            }
                        }
                        grayUpNum -- ;
                        if(grayUpNum < 0)
                        {
                            isDieAllGray = true;
                            grayUpNum = (byte)(ball.length - 1);
                        }
                        return ;
                    }
                }
            }
        }
    }

    public void setBottomBallGray()
    {

    }

    public void setAllDieBomb()
    {
        // Each call explodes one row, from the bottom up, and clears it from map; the first call
        // also explodes the launcher and preview. If row 0 is already clear, the sweep ends at
        // once with initAfreshGame raised; otherwise bombAfterEvent raises it when a row-0 ball
        // finishes exploding.
        if(afreshBomb)
        {
            // Clearing the lock flag stops keyPressedLR from turning the aim during the sweep.
            setKeyboardLock(false);
            if(bombUpNum == ball.length -1)
            {
                if(nextBall != null)
                    nextBall.isBomb= true;
                if(cBall!= null)
                    cBall.isBomb= true;
                //底部球爆炸处理
                setBottomBallBomb();
            }
            if(checkMap())
            {
              isAfreshBomb = false;
              initAfreshGame = true;
              bombUpNum = (byte) (ball.length - 1);
              afreshBomb = false;
              return;
            }
            for(int i = ball.length - 1;i >= 0;i --)
            {
                if(i == bombUpNum)
                {
                    for(int j = 0;j < ball[i].length;j ++)
                    {
                        if (ball[i][j] != null) {
                            ball[i][j].isBomb = true;
                            map[i][j] = -1;
                        }
                    }
                    bombUpNum -- ;
                    if(bombUpNum < 0)
                    {
                        bombUpNum = (byte)(ball.length - 1);
                        afreshBomb = false;
                    }
                    return ;
                }
            }
        }
    }

    public void setBottomBallBomb()
    {

    }

    /**
     * Last-modified times of the three save slots, 0 for an empty slot. saveFlag is the selected
     * slot, 0..2, and is appended to the store name.
     */
    public long []saveTime;
    public byte saveFlag;

    /**
     * Empty here; the menu calls subSave when a slot is confirmed for saving and subRead when one
     * is confirmed for loading.
     */
    public void subSave()
    {

    }

    public void subRead()
    {

    }

    public void getSaveTime(String name)
    {
        // Opens the stores name0, name1 and name2, creating them if needed, and records each one's
        // last-modified time when it holds a record. A slot whose store fails to open keeps 0.
        saveTime = new long[3];
        for(int i = 0;i < saveTime.length;i ++)
        {
            RecordStore rs = null;
            try
            {
                rs = RecordStore.openRecordStore(name+i, true);
                if (rs.getNumRecords() > 0)
                    saveTime[i] = rs.getLastModified();
                rs.closeRecordStore();
                rs = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void compareLast()
    {
        // Selects the most recently saved slot: slot i wins when its time is at least every other
        // time, checked in order and abandoned at the first later one. Times {5, 9, 7} give slot
        // 1. Ties go to the lower slot, and all-empty slots give 0.
        getSaveTime(mode+"Map");
        int num;
        for(int i = 0;i < saveTime.length;i ++)
        {
            num = 0;
            for(int j = 0;j < saveTime.length;j ++)
            {
                 if(saveTime[i] >= saveTime[j])
                 {
                    num ++;
                    if(num >= saveTime.length)
                    {
                        saveFlag = (byte)i;
                        return;
                    }
                 }
                 else
                    break;
            }
        }
    }


  //////////////////////////////////////////////////////////////
    /**
     * 新手教程，是否打开
     */
    public static boolean testGame = true;
    /**
     * Up to three key codes currently held, 0 for a free slot; allocated in the constructor.
     */
    private int keyLogic[];
    /**
     * Toggled by checkCheat. While it is set, keyPressed sends keys to keyCheat instead of the
     * normal controls.
     */
    boolean cheat = false;
    String cheatKey = "";
    /**
     * Sets testGame to false and stores it as a single-boolean record under name.
     */
    public static void saveTestGame(String name)
    {
        ByteArrayOutputStream daos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(daos);
        try
        {
           testGame = false;
           dos.writeBoolean(testGame);
           saveArchive(name, daos.toByteArray());
           dos.close();daos.close();
           dos = null;
           daos = null;
        }
        catch (IOException e){e.printStackTrace();}
    }

    public static void readTestGame(String name)
    {
        // With no record, the static default true stays; otherwise the stored boolean replaces it.
        DataInputStream dis = loadArchive(name);
        if(dis == null)
            return ;
        try
        {
            testGame = dis.readBoolean();
            dis.close();
            dis = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Record layout, read back in the same order by readMap: five single-byte values (shot type,
     * preview type, game-over flag, row parity, shot count), two ints (shown score and pending
     * score), two bytes (aim charges and multiplier), then the 14 rows of 8 map codes, 127 bytes
     * in all. Ball objects are not saved, so balls in flight or falling are lost, and backTimes
     * comes back as 0.
     */
    public void saveMap(String name)
    {
        ByteArrayOutputStream daos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(daos);

        try
        {
           dos.writeByte(currentBallType);
           dos.writeByte(nextBallType);
           dos.writeBoolean(gameDie);
           dos.writeByte(singleOrDouble);
           dos.writeByte(fireTimes);
           dos.writeInt(currentScore);
           dos.writeInt(addScore);
           dos.writeByte(AIM_AT_Num);
           dos.writeByte(doubleNum);

           for(int i = 0; i < map.length; i ++)
           {
                dos.write(map[i]);
           }

           saveArchive(name + saveFlag, daos.toByteArray());

           dos.close();daos.close();
           dos = null;
           daos = null;
        }
        catch (IOException e)
        {
           e.printStackTrace();
        }
    }

    public boolean readMap(String name)
    {
      // Returns false when the slot is empty. variableDefault runs before the fields are read, so
      // counters that are not in the record start fresh. Every ball entry is nulled before init
      // because init only fills cells that hold a code.
      DataInputStream dis = loadArchive(name + saveFlag);

      try
      {
        if(dis == null)
        {
            return false;
        }
        variableDefault();

        initAfreshGame = false;

         currentBallType = dis.readByte();
         nextBallType = dis.readByte();
         gameDie = dis.readBoolean();
         singleOrDouble = dis.readByte();

         fireTimes = dis.readByte();

         currentScore = dis.readInt();
         addScore = dis.readInt();
         AIM_AT_Num = dis.readByte();
         doubleNum = dis.readByte();

         for(int i = 0; i < ball.length; i ++)
         {
             for(int j = 0; j < ball[i].length; j ++)
                ball[i][j] = null;
             dis.read(map[i]);
         }

         init();
         initMoveBall(currentBallType);
         resetNextBall(nextBallType);

         dis.close();
         dis = null;
         return true;
      }
      catch (IOException e)
      {
            e.printStackTrace();
      }
      return true;
    }

    /**
     * Each store holds one record: the first save adds it, and later saves overwrite record 1, the
     * first ID an MIDP record store assigns.
     */
    public static void saveArchive(String name, byte []array)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name , true);
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(array, 0, array.length);
            }
            else
            {
                rs.setRecord(1, array, 0, array.length);
            }
            rs.closeRecordStore();
            rs = null;
        }
        catch (Exception e)
        {
               e.printStackTrace();
        }
    }

    /**
     * Returns a stream over a copy of record 1, or null when the store is empty or cannot be
     * opened. Closing the ByteArrayInputStream here does not stop the returned stream from reading
     * it, because closing that class has no effect.
     */
    public static DataInputStream loadArchive(String name)
    {
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;

        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0)
            {
                rs.closeRecordStore();
                return null;
            }
            else
            {
                bis = new ByteArrayInputStream(rs.getRecord(1));
                dis = new DataInputStream(bis);
                bis.close();
                bis = null;
            }
            rs.closeRecordStore();
            rs = null;
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return  dis;
    }


    //循环显示的菜单  InsideMenu start ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public InsideMenu insMenu;
    /**
     * 当前游戏的内部菜单
     */
    class InsideMenu
    {
    // 0 1 2 3 4 5 6 7
    //继续  重开  存档  读档  游戏帮助  选项 排行榜 退出
     byte [] insideMenu = new byte[]{9, 7, 10, 8, 3, 4, 2, 6};
     Random rd = new Random();
     /**
      * isFlag is the selected item, 0..7 as in the constants below. isOption is the sub-screen
      * opened for an item, or -1 while the item list shows.
      */
     public byte isFlag = 0;
     public byte isOption = -1;
     public static final byte continuegame = 0,afreshgame = 1,savegame = 2,loadgame = 3,gameHelp = 4,optionSet = 5,paihangbang = 6,exitGame = 7;

     protected void paint(Graphics g)
     {
         // While a save is pending, the slot list shows as long as cld is set. keySaveAndLoadGame
         // clears cld after saving, which switches this to the confirmation banner.
         switch(isOption)
         {
             case savegame:
                                if(cld != null)//正在存档中
                                    drawSaveGame(g);
                                else//显示，已保存成功
                                    drawSaveOk(g);
                                break;
             case loadgame:drawSaveGame(g);
                     break;
             case paihangbang:
                                drawPaihangbang(g);
                     break;
             case gameHelp:
                                drawGamehelp(g);
                     break;
             case optionSet:
                                drawOptionSet(g, (MyCanvas.screen_w - 55) >> 1, (MyCanvas.screen_h - 80) >> 1,0xf797ba,true);
                     break;
             case exitGame:
                     break;
             default:drawInsideMenuScreen(g);
                     break;
         }
     }

     /**
      * The list shows sSRow + 1 = 5 items at a time: sSStart is the first item shown and sSNum the
      * highlighted position within that window.
      */
     private byte sSRow = 4;
     private int sSNum = 0,sSStart = 0;

     public void drawSaveGame(Graphics g)
     {
         if(Load.iArchives == null)
            Load.iArchives = Load.ld.readImage(Load.AddressName, Index.i_not_archives);
         int sw = Load.iArchives.getWidth();
         int sh = Load.iArchives.getHeight();
         // Slots are 25 px apart inside a box around the screen centre, and the tinted bar marks
         // saveFlag. A used slot shows its save time as HH:MM:SS in two-digit groups; an empty
         // slot shows Load.iArchives and the slot number 1..3.
         int x = (MyCanvas.screen_w - 55) >> 1,y = (MyCanvas.screen_h - 80) >> 1;
         g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
         g.setColor(0xfcd6e4);
         g.fillRect(x-6, y-8, 65, 80);
         g.setColor(0xf797ba);
         g.fillRect(x-5, y + 25 * saveFlag - 1, 64, 16);
         SRAM.rect(g,x-6, y-8, 65, 80,0xf249b0,Load.iAngle);

        for(int i = 0;i < 3;i ++)
        {
                 if(saveTime[i] > 0)//若是该文件已存档
                {
                    cld.setTime(new Date(saveTime[i]));//存档的时间
                    drawTime(g,cld.get(Calendar.HOUR_OF_DAY), x - 2, y + i * 25 + 2);
                    SRAM.drawClip(g, x - 1 + 14, y + i * 25 + 1, 7, 10, -70, 0, Load.iNumber);
                    drawTime(g, cld.get(Calendar.MINUTE), x - 2 + 21, y + i * 25 + 2);
                    SRAM.drawClip(g, x - 1 + 35, y + i * 25 + 1, 7, 10, -70, 0, Load.iNumber);
                    drawTime(g, cld.get(Calendar.SECOND), x - 2 + 42, y + i * 25 + 2);
                }
                 else // 文件夹空
                 {
                     SRAM.drawClip(g, x - 2, y + i * 25, sw, sh, 0, 0, Load.iArchives);
                     SRAM.drawClip(g, x + sw, y + i * 25 + 2, 7, 10, - (i + 1) * 7, 0, Load.iNumber);
                 }
                 if(i < 2)
                 g.drawRect(x - 4, y + i * 25 + (sh / 2) * 3, 60, 2);
         }
     }

     public void drawSaveOk(Graphics g)
     {
         if(Load.iSave == null)
            Load.iSave = Load.ld.readImage(Load.AddressName, Index.i_save);
         int sw = Load.iSave.getWidth();
         int sh = Load.iSave.getHeight();
         g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
         g.setColor(0xffffff);
         g.fillRect(((MyCanvas.screen_w - sw) >> 1) - 5, ((MyCanvas.screen_h - sh) >> 1) - 5, sw + 10, sh + 10);
         g.setColor(0xffbfef);
         g.fillRect(((MyCanvas.screen_w - sw) >> 1) - 5 + 2, ((MyCanvas.screen_h - sh) >> 1) - 5 + 2, sw + 10 - 4, sh + 10 - 4);
         SRAM.rect(g, ((MyCanvas.screen_w - sw) >> 1) - 5, ((MyCanvas.screen_h - sh) >> 1) - 5, sw + 10, sh + 10,0xda70d6,Load.iAngle);
         SRAM.drawClip(g, (MyCanvas.screen_w - sw) >> 1, (MyCanvas.screen_h - sh) >> 1, sw, sh, 0, 0, Load.iSave);
         //提示结束
         if(ct.calculatorSpace(500))
         {
             // Closing the menu here returns straight to play and drops the banner image.
             insMenu = null;
             isPause = false;
             Load.iSave = null;
         }
     }

     public void drawTime(Graphics g,int time,int x,int y)
     {
        // Digits come from the Load.iNumber strip at 7 px per glyph, tens then ones, so time must
        // be 0..99.
        SRAM.drawClip(g, x, y, 7, 10, - (time / 10) * 7, 0, Load.iNumber); //绘制十位
        SRAM.drawClip(g, x + 7, y, 7, 10, - (time % 10) * 7, 0, Load.iNumber);
     }

     protected void keySaveAndLoadGame(int keyCode)
     {
         switch (keyCode)
         {
            // Back (-7) returns to the item list and drops the slot data. Confirm on the save
            // screen saves to saveFlag and stays open for the banner; on the load screen it loads
            // and resumes play. Up and down cycle the slot through 0..2 with wrap-around, so down
            // from 2 gives 0.
            case -7:
                       cld = null;
                       saveFlag = 0;
                       saveTime = null; Load.iArchives = null;
                       isOption = -1;
                       break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                       if(isOption == savegame)
                       {
                           subSave();
                           getSaveTime(mode+"Map");
                           cld = null;
                           saveFlag = 0;
                           saveTime = null; Load.iArchives = null;
                           break;
                       }
                       subRead();
                       cld = null;
                       saveFlag = 0;
                       saveTime = null; Load.iArchives = null;
                       insMenu = null;
                       isPause = false;
                       break;
            case -2:
            case Canvas.KEY_NUM8:
                       saveFlag = (++saveFlag > 2)?0:saveFlag;
                       break;
            case -1:
            case Canvas.KEY_NUM2:
                       saveFlag = (--saveFlag < 0)?2:saveFlag;
                       break;
        }
     }

     Calendar cld;
     public void drawInsideMenuScreen(Graphics g)
     {
         int msw,msh,w,x,y;
         // Load.iMenustring is cut into two columns and 12 rows, and each insideMenu entry is the
         // row for that item. Every visible item is drawn from the second column, and the selected
         // one is drawn again from the first.
         msw = Load.iMenustring.getWidth() / 2;msh = Load.iMenustring.getHeight() / 12;
         w = 60; x = MyCanvas.screen_w - w - 5; y = 50;
         g.setColor(0xf8e0f6);

         g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
         g.fillRect(x - 5, y + (msh + 2) * sSNum, w, 16);

         for(int i = 0;i <= sSRow;i ++)
         SRAM.drawClip(g, x + w / 2 - msw / 2 - 5, y + (msh + 2) * i, msw, msh, - msw, - insideMenu[i + sSStart] * msh, Load.iMenustring);
         SRAM.drawClip(g, x + w / 2 - msw / 2 - 5, y + (msh + 2) * sSNum, msw, msh, 0, - insideMenu[isFlag] * msh, Load.iMenustring);
         SRAM.rect(g, x - 5, y - 4, w, (sSRow + 1) * 20, 0xf249b0,Load.iAngle);
         // The up arrow is hidden on the first item and the down arrow on the last; both blink,
         // showing on three frames of every five.
         if(isFlag > 0)
         {
             if(MyCanvas.repaintTimes % 5 < 3)//方向图标
                 SRAM.drawClip(g, x + ((w - Load.iArrow.getWidth()) >> 1), y - 14, Load.iArrow.getWidth() / 2, Load.iArrow.getHeight(), 0, 0, Load.iArrow);
         }
         if(isFlag < 7)
         {
             if(MyCanvas.repaintTimes % 5 < 3)//方向图标
                SRAM.drawClip(g, x + ((w - Load.iArrow.getWidth()) >> 1),  y + (sSRow + 1) * 20 - 2, Load.iArrow.getWidth() / 2, Load.iArrow.getHeight(), - Load.iArrow.getWidth() / 2, 0, Load.iArrow);
         }
     }

     protected void keyInsideMenuScreen(int keyCode)
     {
         switch (keyCode)
         {
             case -7:   insMenu = null;  isPause = false;
                        break;
             case -6:
             case -5:
             case Canvas.KEY_NUM5:   switch (isFlag)
                        {
                            case continuegame: insMenu = null;  isPause = false;
                                               break;
                            // Restart does not reset the game directly: it starts the row-by-row
                            // explosions in setAllDieBomb and flags them as part of the restart.
                            case afreshgame:   afreshBomb = true;//全部死亡 清盘并结束本局游戏
                                               isAfreshBomb = true;
                                               insMenu = null;//重新开始
                                               isPause = false;
                                               break;
                            case savegame: cld = Calendar.getInstance();//获取当前的时间
                                           getSaveTime(mode+"Map");
                                           isOption = savegame;
                                           break;
                            case loadgame: cld = Calendar.getInstance();//获取当前的时间
                                           getSaveTime(mode+"Map");
                                           isOption = loadgame;
                                           break;
                            case gameHelp:   lines = getAllLines(readTXT("/text/playway.txt"), rowWidth, font);
                                             isOption = gameHelp;
                                             break;
                            case optionSet: isOption = optionSet;
                                            break;
                            case paihangbang: Load.loadState = Load.lDataPHB;
                                              MyCanvas.flowState = MyCanvas.flowLoading;
                                              MyCanvas.tempState = MyCanvas.flowRun;
                                              openThePaiHangBang();
                                              isOption = paihangbang;
                                              break;
                            case exitGame: Load.loadState = Load.lExitToMenu;
                                           MyCanvas.flowState = MyCanvas.flowLoading;
                                           MyCanvas.tempState = MyCanvas.flowMenu;
                                           break;
                        }
                        break;
             case -2:
             // Down moves the highlight until it reaches the last row of the window, then scrolls
             // the window. From item 4 with the window at 0, down gives item 5 with sSStart 1. At
             // item 7 sSStart is 3, and one more down wraps to item 0 with sSStart 0.
             case Canvas.KEY_NUM8:   isFlag = (++isFlag > 7)?0:isFlag;
                        if(sSNum < sSRow)
                            sSNum ++ ;
                        else
                        {
                            sSStart ++ ;
                            if(sSStart > 7 - sSRow)
                            {
                                sSStart = 0;
                                sSNum = 0;
                            }
                        }
                        break;
             case -1:
             // Up mirrors down: going up from item 0 shows the last five items with item 7
             // highlighted.
             case Canvas.KEY_NUM2:   isFlag = (--isFlag < 0)?7:isFlag;
                        if(sSNum > 0)
                            sSNum -- ;
                        else
                        {
                            sSStart -- ;
                            if(sSStart < 0)
                            {
                                sSStart = 7 - sSRow;
                                sSNum = sSRow;
                            }
                        }
                        break;
         }
         // Held-key slots are cleared after every menu key, so no key counts as held when play
         // resumes.
         resetKeyLogic();
     }

     protected void keyPressed(int keyCode)
     {
         switch(isOption)
         {
             case savegame:
             case loadgame:
                            keySaveAndLoadGame(keyCode);
                            break;
             case paihangbang:
                            keyPaihangbang(keyCode);
                            break;
             case gameHelp:
                            keyGamehelp(keyCode);
                            break;
             case optionSet:
                            keyOptionSet(keyCode);
                            break;
            case exitGame:
                break;
             default:
                            keyInsideMenuScreen(keyCode);
                            break;
         }
     }
    }
    //循环显示的菜单  End  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    //周期性的输入框 Start ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public ImportName in;
  /**
    个人排行榜
  */
    class ImportName
    {
            /** 7  8  9
             *  4  5  6
             *  1  2  3
             *  A  0  B
             **/
            byte [][]keyValue =
            {
            {50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70},
            {0 ,1 ,2},
            {3 ,4, 5},
            {6 ,7 ,8},
            {9 ,10,11},
            {12 ,13 ,14},
            {15,16,17,18},
            {19,20,21},
            {22,23,24,25}
            };
            //已输入的字符值
            byte []nameValue = new byte[]{-1,-1,-1,-1,-1};
            /**
             * Multi-tap state. nextNum is the name slot being edited, previousKeyNum the digit key
             * used last, and flag the position in that key's keyValue row (-1 when no character is
             * pending). isRepeated is true between a digit key's press and its release, which is
             * when -4 and -3 may cycle the pending character.
             */
            boolean isRepeated = false;
            byte previousKeyNum = -1;
            byte flag = -1;
            byte nextNum;
            byte haveNum;
            byte keyNum;
            //当游戏结束时候的绘制方法
            protected void paint(Graphics g)
            {
                // Shows the leaderboard once a name has been confirmed. Otherwise it shows the
                // entry box and lets checkDone commit a pending character after a pause.
                if(isPaihangbang)
                {
                    drawPaihangbang(g);
                }
                else
                {
                    drawImportRect(g);//输入框
                    checkDone();//检验完成
                }
            }

            boolean isPaihangbang = false;

            public void drawImportRect(Graphics g)
            {
                short w = 70,h = 25;
                g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
                g.drawImage(Load.iBackground, 0, 0, 0);//背景

                short bottRy = 100;
                drawBottomRect(g,(MyCanvas.screen_w - w) >> 1,(bottRy - h) >> 1,w,h);
                len = 6;
                drawTextAndScrollBar(g, lines, len, rowSplace, MyCanvas.screen_w / 2, bottRy / 2 + h, 1, 0, step);
                int lw = Load.iLetter.getWidth() / 26, lh = Load.iLetter.getHeight();
                haveNum = checkHaveNum();
                // Codes below 50 are cells of the 26-cell Load.iLetter strip; codes from 50 are
                // 8-px cells of Load.iSign at code - 50. The name is centred on the number of
                // filled slots.
                for(int i = 0;i < nameValue.length;i ++)
                {
                    if(nameValue[i] > -1)
                    {
                        if(nameValue[i] < 50)
                        SRAM.drawClip(g, ((MyCanvas.screen_w - lw * haveNum) >> 1) + (lw * i), (bottRy - lh) >> 1, lw, lh, -nameValue[i] * lw, 0, Load.iLetter);
                        else
                        {
                            SRAM.drawClip(g, ((MyCanvas.screen_w - lw * haveNum) >> 1) + (lw * i), (bottRy - lh) >> 1, 8, lh, -(nameValue[i] - 50) * 8, 0, Load.iSign);
                        }
                    }
                }
            // The cursor after the last character blinks, but stays solid while a character is
            // pending.
            if(MyCanvas.repaintTimes% 5<3 || flag > -1)//光标
            g.drawLine((MyCanvas.screen_w + lw * haveNum) >> 1, (bottRy - lh) >> 1, (MyCanvas.screen_w + lw * haveNum) >> 1,((bottRy - lh) >> 1)+lh);
            int hdW= Load.iHandle.getWidth()/3,hdH=Load.iHandle.getHeight();
            SRAM.drawClip(g, 10, MyCanvas.screen_h - hdH - 10, hdW, hdH, 0, 0, Load.iHandle);
            SRAM.drawClip(g, MyCanvas.screen_w - hdW - 10, MyCanvas.screen_h - hdH - 10, hdW, hdH, -hdW, 0, Load.iHandle);
        }

            public void drawBottomRect(Graphics g, int x, int y, int w, int h) {
                g.setColor(0xffffff);
                g.fillRect(x, y, w, h);
                g.setColor(0xffbfef);
                g.fillRect(x + 2, y + 2, w - 4, h - 4);
                SRAM.rect(g, x, y, w, h, 0xda70d6, Load.iAngle);
            }

            //读取输入提示并填入名次
            public void importNamePosition()
            {

                // Loads the prompt text wrapped to the screen width less 40, then replaces each
                // '?' with the first character of getPosition()'s decimal text.
                rowWidth = MyCanvas.screen_w - 40;
                lines = getAllLines(readTXT("/text/importname.txt"), rowWidth, font);

                String position = Map.this.getPosition()+"";
                for(int i = 0;i < lines.length;i ++)
                {
                    if(lines[i].indexOf("?") != -1)
                    lines[i] = lines[i].replace('?',position.charAt(0));
                }
            }

            //转化输入框姓名代码
            public String translateNameCode()
            {
                    // Concatenates the filled codes, padding codes under 10 to two digits, so
                    // codes {3, 12} give "0312".
                    StringBuffer sb=new StringBuffer();
                    for(int i=0;i<nameValue.length;i++)
                    {
                        if(nameValue[i]>-1)
                        {
                            if(nameValue[i]<10)
                            {
                                    sb.append(0);
                                    sb.append(nameValue[i]);
                            }
                            else
                                    sb.append(nameValue[i]);
                        }
                    }
                    return sb.toString();
            }

            //检验输入完成了
            public void checkDone()
            {
               // Once the pause has passed with a character pending, the character is committed:
               // the slot advances, and the next key press starts a new character.
               if(flag > -1 && ct.calculatorSpace(800))
               {
                   nextNum ++;
                   flag = -1;
                   previousKeyNum = -1;
               }
            }

            public byte checkHaveNum()
            {
                byte num = 0;
                for(int i = 0;i < nameValue.length;i ++)
                {
                    if(nameValue[i] > -1)
                        num ++;
                }
                return num;
            }

            protected void keyPressed(int keyCode)
            {
                if(isPaihangbang)
                    keyPHB(keyCode);
                else
                    keyImport(keyCode);
            }

            protected void keyImport(int keyCode)
            {
                switch (keyCode)
                {
                case -7://逐格清除
                            // With nothing pending, delete steps back one slot (not below 0) and
                            // clears it; with a character pending, it clears that character in the
                            // current slot. For example, after two committed characters nextNum is
                            // 2, so delete clears slot 1.
                            if (flag == -1) {
                                nextNum = (--nextNum < 0) ? 0 : nextNum;
                            }
                            nameValue[nextNum] = -1;
                            flag = -1;
                            previousKeyNum = -1;
                            ct.restart();
                            break;
                case -6:
                case -5:
                            //关闭输入框之前进去存积分
                            String s = translateNameCode();
                            // An empty name gives "0" and is refused, and so is a name whose codes
                            // are all 0, since the string then parses to 0. An accepted name
                            // enters the loading state and switches this box to the leaderboard
                            // view.
                            if (Long.parseLong("0" + s) > 0) {
                                lines = null;
                                Load.loadState = Load.lGameLoseOrWinSaveToPHB;
                                MyCanvas.flowState = MyCanvas.flowLoading;
                                MyCanvas.tempState = MyCanvas.flowRun;
                                isPaihangbang = true;
                            }
                            break;
                case -4:
                        if(nextNum >= nameValue.length)
                            return ;
                            // Right and left cycle the pending character through the key's row,
                            // wrapping at both ends.
                            if (isRepeated) {
                                flag = (++flag > keyValue[keyNum - 1].length - 1) ? 0 : flag;
                                nameValue[nextNum] = keyValue[keyNum - 1][flag];
                                ct.restart();
                            }
                        break;
                case -3:
                        if(nextNum >= nameValue.length)
                            return ;
                        if(isRepeated)
                        {
                            flag = (byte)((--flag < 0)?keyValue[keyNum - 1].length - 1:flag);
                            nameValue[nextNum] = keyValue[keyNum - 1][flag];
                            ct.restart();
                        }
                        break;
                case -2:
                // Up and down scroll the prompt text, with len lines in view.
                if(len + step < lines.length)
                        step ++;
                break;
                case -1:
                if(step > 0)
                        step --;
                break;
                case   Canvas.KEY_NUM1:
                case   Canvas.KEY_NUM2:
                case   Canvas.KEY_NUM3:
                case   Canvas.KEY_NUM4:
                case   Canvas.KEY_NUM5:
                case   Canvas.KEY_NUM6:
                case   Canvas.KEY_NUM7:
                case   Canvas.KEY_NUM8:
                case   Canvas.KEY_NUM9:
                            isRepeated = true;
                            if(nextNum >= nameValue.length)
                                return ;
                            // keyValue row keyNum - 1 holds the codes for digit key keyNum.
                            // Pressing a different key commits the pending character and moves to
                            // the next slot; pressing the same key steps to its next code. For
                            // example, keys 2, 2, 3 leave slot 0 at code 1 and slot 1 at code 3.
                            keyNum=(byte)(keyCode-Canvas.KEY_NUM0);
                            if(previousKeyNum>-1&&previousKeyNum!=keyNum)
                            {
                                            nextNum++;
                                            flag=-1;
                                            previousKeyNum=-1;
                                            ct.restart();
                                            if(nextNum>=nameValue.length) // 如果 已经 大于 输入框 数 跳出。
                                                    return;
                            }
                                previousKeyNum=keyNum;
                                flag=(++flag>keyValue[keyNum-1].length-1)?0:flag;
                                nameValue[nextNum]=keyValue[keyNum-1][flag];
                                ct.restart();
                break;
            }
            }

            protected void keyReleased(int keyCode)
            {
                switch (keyCode)
                {
                 case -7:
                 case Canvas.KEY_NUM1:
                 case Canvas.KEY_NUM2:
                 case Canvas.KEY_NUM3:
                 case Canvas.KEY_NUM4:
                 case Canvas.KEY_NUM5:
                 case Canvas.KEY_NUM6:
                 case Canvas.KEY_NUM7:
                 case Canvas.KEY_NUM8:
                 case Canvas.KEY_NUM9:
                            // Ends the window in which -4 and -3 can cycle the pending character.
                            isRepeated = false;
                            break;
                }
            }

            protected void keyPHB(int keyCode)
            {
                // Leaderboard keys are handled first; back then also leaves for the main menu.
                keyPaihangbang(keyCode);
                switch (keyCode)
                {
                    case -7:
                    nameAndScore = null;
                    Load.loadState = Load.lExitToMenu;
                    MyCanvas.flowState = MyCanvas.flowLoading;
                    MyCanvas.tempState = MyCanvas.flowMenu;
                    break;
                }
            }

    }
    //周期的输入框 end  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //锁定攻击时落点处旋转标记的角度
    private int nS = 0;

    //记录按住的方向键
    protected void keyLogic() {
        // Keeps up to three held key codes, with 0 meaning a free slot. On release the key is
        // removed, and if another key is still held the mode returns to pressed with the last
        // occupied slot. Releasing one of two held keys therefore carries on with the other.
        switch(MyCanvas.keyMode)
        {
            case MyCanvas.pressed:
                // A fourth key pressed while three are held finds no free slot and is not
                // recorded.
                for(int i = 0; i < keyLogic.length; i ++)
                {
                    if(keyLogic[i] == 0)
                    {
                        keyLogic[i] = MyCanvas.keyCode;
                        break;
                    }
                }
                break;
            case MyCanvas.released:
                for(int i = 0; i < keyLogic.length; i ++)
                {
                    if(keyLogic[i] != 0 && keyLogic[i] == MyCanvas.keyCode)
                    {
                        keyLogic[i] = 0;
                        break;
                    }
                }
                for(int i = keyLogic.length - 1; i >= 0 ;i --)
                {
                    if(keyLogic[i] != 0)
                    {
                        MyCanvas.keyMode = MyCanvas.pressed;
                        MyCanvas.keyCode = keyLogic[i];
                        break;
                    }
                }
                break;
        }

    }

    //按住左右键时调整发射角度
    protected void keyPressedLR(int keyCode)
    {
        // nextStep is the aim angle in degrees, 90 straight up, kept within 20..159. While a key
        // is held, each repeat grows the step by 1 up to nextMax, e.g. holding right from 90 gives
        // 88, 85, 81, 76, 70, 63, 56. keyReleased puts the step back to 2.
        if(MyCanvas.keyMode == MyCanvas.pressed && MyCanvas.keyboardLock && !gameDie)
        {
            switch (keyCode)
            {
                case -4:
                case Canvas.KEY_NUM6:    nextStep = (nextStep - nextSleep) % 360;
                                // A repeat that lands exactly on 90 leaves nextSleep unchanged.
                                // Reaching a limit clamps the angle and returns before nextSleep
                                // can grow.
                                if(nextStep != 90 )
                                {
                                    if(nextStep < 20)
                                    {
                                        nextStep = 20;
                                        return ;
                                    }
                                    if(++ nextSleep > nextMax)
                                        nextSleep--;
                                }
                                break;
                case -3:
                case Canvas.KEY_NUM4:    nextStep = (nextStep + nextSleep) % 360;
                                if(nextStep != 90)
                                {
                                    if(nextStep >= 160)
                                    {
                                        nextStep = 159;
                                        return ;
                                    }
                                    if(++ nextSleep > nextMax)
                                        nextSleep--;
                                }
                                break;
            }
        }
    }

    protected boolean keySkip(int keyCode) {
        return false;
    }

    /**
     * While playing, each key goes to the cheat detector and then to either the normal or the
     * cheat controls. After the grey sweep, or a win, -5, -3 or 5 opens name entry, and -7 opens
     * the pause menu whenever play is not paused. While paused, keys go to the menu, which reads
     * MyCanvas.keyCode, or to name entry.
     */
    protected void keyPressed(int keyCode)
    {
        if (!isPause) {
            if (!gameDie) {
                if (keySkip(keyCode)) {
                    return;
                }
                checkCheat(keyCode);
                if (!cheat)
                    keyControlFireBall(keyCode);
                else keyCheat(keyCode);


            }
            if (isDieAllGray || passWin()) //通关
            {
                keyImportNameRect(keyCode);
            }
            keyEduceInsideMenu(keyCode);
        } else {
            if (insMenu != null) {
                insMenuKeyPressed();
            } else if (in != null)
                in.keyPressed(keyCode);
        }
    }
    protected void keyEduceInsideMenu(int keyCode)
    {
        switch (keyCode)
        {
            case -7://调出菜单
            isPause = true;
            insMenu = new InsideMenu();
            break;
        }
    }

    public void fireBall()
    {
        // Fires only with a ball loaded and nothing in flight. The speed components come from the
        // angle table exactly as in the trace, so the shot follows the drawn path. Each shot
        // counts toward the row drop and uses one aim charge.
        if(!mBallFire && cBall != null)
        {
            int x = Angle.Lsin[(450 - nextStep) % 360] * moveLen / 1000,
            y = - (Angle.Lsin[nextStep] * moveLen) / 1000;
            cBall.setSpeed(x,y);
            mBallFire = !mBallFire;
            addFiretimes();
            reduceAIM_AT_Num();
        }
    }

    protected void keyControlFireBall(int keyCode)
    {
        switch (keyCode)
        {
            case -5:
            case Canvas.KEY_NUM5:    fireBall();
                            break;
            case -1:
            // Snaps the aim straight up.
            case Canvas.KEY_NUM2:    nextStep = 90;
                            break;
            case Canvas.KEY_NUM0:
                            currentChangeForNext();
                            break;
        }
    }

    public boolean passWin()
    {
        return false;
    }

    protected void keyImportNameRect(int keyCode)
    {
        switch (keyCode)
        {
            case -5:
            case -3:
            case Canvas.KEY_NUM5:
                    // Runs after openThePaiHangBang. Only a score strictly above the tenth entry
                    // of nameAndScore[1] opens name entry.
                    openThePaiHangBang();
                    //判断这个分数在不在前十
                    if(currentScore > Integer.parseInt(nameAndScore[1][9]))
                    {
                        Load.loadState = Load.lGameLoseOrWinToNameRect;
                        MyCanvas.flowState = MyCanvas.flowLoading;
                        MyCanvas.tempState = MyCanvas.flowRun;
                        isPause = true;
                        in = new ImportName();
                        in.importNamePosition();
                    }
                break;
         }
    }

    protected void keyReleased(int keyCode)
    {
        // Releasing left or right resets the aim step to 2, so the next hold starts slowly;
        // keyLogic then resumes any key still held.
        if(!isPause)
        {
            switch(keyCode)
            {
                case -4:
                case Canvas.KEY_NUM6:
                        nextSleep = 2;
                        break;
                case -3:
                case Canvas.KEY_NUM4:
                        nextSleep = 2;
                        break;
            }
            keyLogic();
        }
        else
        {
            if(in != null)
                in.keyReleased(keyCode);
        }
    }

    protected void setKeyboardLock(boolean b)
    {
        // Only an actual change clears the held keys. keyPressedLR turns the aim only while the
        // lock flag is set.
        if(MyCanvas.keyboardLock != b)
        {
            MyCanvas.keyboardLock = b;
            resetKeyLogic();
        }
    }

    public void resetKeyLogic()
    {
        for(int i = 0; i < keyLogic.length; i ++)
            keyLogic[i] = 0;
    }


    /***内部通用方法**/
    protected void insMenuKeyPressed() {
        if (insMenu != null) {
            insMenu.keyPressed(MyCanvas.keyCode);
        }
    }

    protected void keyOptionSetBack(int keyCode)
    {
       insMenu.isOption = -1;
    }

    protected void keyGamehelpBack(int keyCode)
    {
        switch (keyCode)
        {
            // Leaves the help screen, dropping its text and scroll state.
            case -7:
                    lines = null;
                    step = 0;
                    helpState = 0;
                    insMenu.isOption = -1;
                    break;
        }
    }

    protected void keyPHBBack(int keyCode)
    {
        // Acts only while name entry is not open.
        if(in == null)
        {
            switch (keyCode)
            {
                case -7:
                    nameAndScore = null;
                    insMenu.isOption = -1;
                    break;
            }
        }
    }

    public void checkCheat(int keyCode)
    {
        // Appends each key's value relative to KEY_NUM0 to cheatKey, and the digits 1, 1, 0 in a
        // row toggle cheat. Whenever cheatKey stops being part of "110" it is cut to its last
        // character, so a stray key restarts the match without losing a 1 that follows it.
        byte keyNum = (byte)(keyCode - Canvas.KEY_NUM0);
        cheatKey += keyNum;
        if(cheatKey.indexOf("110") != -1)
        {
            cheat = !cheat;
            cheatKey = "";
        }
        if("110".indexOf(cheatKey) == -1)
            cheatKey = cheatKey.charAt(cheatKey.length() - 1) + "";
    }

    protected void keyCheat(int keyCode)
    {
        switch(keyCode)
        {
            case -5:
                        fireBall();
                        break;
            case Canvas.KEY_NUM0:
                        currentChangeForNext();
                        break;
            case Canvas.KEY_NUM1:case Canvas.KEY_NUM2:case Canvas.KEY_NUM3:case Canvas.KEY_NUM4:case Canvas.KEY_NUM5:case Canvas.KEY_NUM6:case Canvas.KEY_NUM7:case Canvas.KEY_NUM8://改变可发射球种类
                                                // Digit keys 1 to 8 turn the loaded ball into
                                                // specials 10 to 17 in key order, since MIDP's
                                                // KEY_NUM codes are consecutive: key 1 gives CRUMP
                                                // and key 8 gives CHOICE.
                                                cBall.setType( (byte)(keyCode - Canvas.KEY_NUM1 + CRUMP) );
                                                break;
        }
    }
}
