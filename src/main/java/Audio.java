/*
 * Wraps one MIDI Player that loops a track read from /audio/<n>.mid. start switches tracks by
 * closing the current player and building a new one; stop only pauses it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Audio {
	public byte music = 0;
	public final static byte THEME = 0;
	public final static byte BACKGROUND = 1;
	public boolean open = false;
	public boolean vibrate = true;
	public VolumeControl volume;
	public Player player;

	public void loadAudio(int num) {
		// Closing the old player first means player is always null below, so every call builds a
		// fresh player.
		reloadAudio();
		if (player == null) {
			InputStream is = this.getClass().getResourceAsStream(
					"/audio/" + num + ".mid");
			if (is != null) {
				try {
					player = Manager.createPlayer(is, "audio/midi");
					if (player == null) {
						System.out.println("player is null");
					} else {
						// A loop count of -1 repeats the track endlessly.
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
						volume = (VolumeControl) ((Controllable) player)
								.getControl("VolumeControl");
						volume.setLevel(60);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MediaException e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public void reloadAudio() {
		if (player != null) {
			stop();
			player.close();
			player = null;
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (MediaException me) {
			me.printStackTrace();
		}
	}

	/**
	 * music starts as THEME, so the first start(THEME) skips the type-change load and relies on
	 * the else branch to build the player. If loading fails, player stays null and nothing plays.
	 */
	public void start(byte type) {
		try {
			if (type != music) {
				music = type;
				loadAudio(music);
			}
			if (player != null) {
				player.start();
			} else {
				loadAudio(music);
				if (player != null) {
					player.start();
				}
			}
		} catch (MediaException me) {
			me.printStackTrace();
		}
	}

}
