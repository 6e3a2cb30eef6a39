package galtetro;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A slider must be
 * 	a subclass of component, more precisely a sliderPiece
 * 	have a caption
 * 	have a color
 * 	have a dimension
 * 	know when it's being moved
 * 	when it's moved or about to be moved, 
 * it should warn all other pieces in the frame 
 * (containing pieces) that something is going on.
 */

public class SliderPiece extends Component implements MouseListener,
		MouseMotionListener {
	private String caption = new String();
	private boolean dragged; // true while this piece is being dragged
	private int dragX, dragY;
	/**
	 * Current one-pixel step, each -1, 0 or 1. Pushed pieces and the frame may reduce it.
	 */
	private int mdx, mdy;
	private boolean oneDirOnly;
	/**
	 * Position simulated during a drag step; updateNextLocation applies it.
	 */
	private int nextX, nextY;
	private boolean hSliding = true, vSliding = true;
	private int lastActionLocationX, lastActionLocationY;

	public SliderPiece() {
		dragged = false;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Pieces alike in caption text, colour, size and sliding liberty are similar.
	 */
	public boolean isSimilarTo(SliderPiece P) {
		return caption.equals(P.caption)
				&& (getBackground().getRGB() == P.getBackground().getRGB())
				&& (getWidth() == P.getWidth())
				&& (getHeight() == P.getHeight())
				&& (getHSliding() == P.getHSliding())
				&& (getVSliding() == P.getVSliding());
	}

	public String getCaption() {
		return caption;
	};

	public void setCaption(String s) {
		caption = s;
	}

	public int getMdx() {
		return mdx;
	}

	public void setMdx(int newMdx) {
		mdx = newMdx;
	}

	public int getMdy() {
		return mdy;
	}

	public void setMdy(int newMdy) {
		mdy = newMdy;
	}

	public boolean getOneDirOnly() {
		return oneDirOnly;
	}

	public void setOneDirOnly(boolean newOneDirOnly) {
		oneDirOnly = newOneDirOnly;
	}

	public int getNextX() {
		return nextX;
	}

	public int getNextY() {
		return nextY;
	};

	public boolean getHSliding() {
		return hSliding;
	}

	public boolean getVSliding() {
		return vSliding;
	}

	public void setSlidingLiberty(boolean newHSliding, boolean newVSliding) {
		hSliding = newHSliding;
		vSliding = newVSliding;
	}

	/** Current line of this piece in the grid */
	public int getLine() {
		// Assumes the parent is a SliderFrame. For example, y = 95 with border 15 and size 40
		// gives line 2.
		SliderFrame f = (SliderFrame) getParent();
		return (getY() - f.borderWidth) / f.smallPiecesDim;
	}

	/** Current column of this piece in the grid */
	public int getCol() {
		SliderFrame f = (SliderFrame) getParent();
		return (getX() - f.borderWidth) / f.smallPiecesDim;
	}

	public void paint(Graphics g) {
		// Override the appearance
		Color color = getBackground();
		int r_ = color.getRed();
		int g_ = color.getGreen();
		int b_ = color.getBlue();

		// The highlight keeps the hue, cuts saturation to a third and moves brightness two thirds
		// toward 1; for example, 0.4 becomes 0.8.
		float[] hsv = Color.RGBtoHSB(r_, g_, b_, null);
		hsv[2] = 1 - (1 - hsv[2]) / 3;
		hsv[1] = hsv[1] / 3;
		Color bright = Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
		Color dark = color.darker();
		// the brightest color is 1-(1-brightness)/3

		for (int i = 0; i < 3; i++) {
			// This draws a three-pixel bevel, which is why fillRect insets by 3 on each side.
			g.setColor(bright);
			g.drawLine(0 + i, getHeight() - i, 0 + i, 0 + i);
			g.drawLine(0 + i, 0 + i, getWidth() - i - 1, 0 + i);
			g.setColor(dark);
			g.drawLine(1 + i, getHeight() - i - 1, getWidth() - i - 1,
					getHeight() - i - 1);
			g.drawLine(getWidth() - i - 1, getHeight() - i - 1, getWidth() - i
					- 1, 0 + i);
		}

		g.setColor(color);
		g.fillRect(3, 3, getSize().width - 6, getSize().height - 6);

		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(caption);
		int h = fm.getHeight();
		int pieceDim = ((SliderFrame) getParent()).smallPiecesDim;
		g.setColor(Color.black);
		// For height 40 and font height 16, the baseline sits at (40 + 8) / 2 = 24.
		g.drawString(caption, (getSize().width - w) / 2, (getSize().height + h
				/ 2) / 2);
		// Direction arrows appear only when some piece in the frame is restricted. With size 40,
		// the arrows centre at (10, 10) with half-length 5.
		if (((SliderFrame) getParent()).hasLimitedSlidingLiberty()) {
			int arrowSize = pieceDim / 8, arrowPos = pieceDim / 4;
			if (hSliding) {
				g.setColor(Color.black);
				g.drawLine(arrowPos - arrowSize, arrowPos, arrowPos
						+ arrowSize, arrowPos);
				g.drawLine(arrowPos - arrowSize, arrowPos, arrowPos
						- arrowSize / 2, arrowPos - arrowSize / 2);
				g.drawLine(arrowPos - arrowSize, arrowPos, arrowPos
						- arrowSize / 2, arrowPos + arrowSize / 2);
				g.drawLine(arrowPos + arrowSize, arrowPos, arrowPos
						+ arrowSize / 2, arrowPos - arrowSize / 2);
				g.drawLine(arrowPos + arrowSize, arrowPos, arrowPos
						+ arrowSize / 2, arrowPos + arrowSize / 2);
			}
			if (vSliding) {
				g.setColor(Color.black);
				g
						.drawLine(arrowPos, arrowPos - arrowSize, arrowPos,
								arrowPos + arrowSize);
				g.drawLine(arrowPos, arrowPos - arrowSize, arrowPos - arrowSize
						/ 2, arrowPos - arrowSize / 2);
				g.drawLine(arrowPos, arrowPos - arrowSize, arrowPos + arrowSize
						/ 2, arrowPos - arrowSize / 2);
				g.drawLine(arrowPos, arrowPos + arrowSize, arrowPos - arrowSize
						/ 2, arrowPos + arrowSize / 2);
				g.drawLine(arrowPos, arrowPos + arrowSize, arrowPos + arrowSize
						/ 2, arrowPos + arrowSize / 2);
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		dragged = true;
		// The press point inside the piece is kept as the anchor. Since the piece follows the
		// cursor, later drag offsets from it measure only the movement not yet applied.
		dragX = e.getX();
		dragY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
		dragged = false;
		((SliderFrame) getParent()).pieceReleased(this);
	}

	public void mouseDragged(MouseEvent e) {
		if (dragged) {
			((SliderFrame) getParent()).initNextLocations();
			int dx = e.getX() - dragX;
			int dy = e.getY() - dragY;
			// These are taken before axes are zeroed, so the loops still give the right number of
			// steps on the surviving axis. authorizeMove only zeroes axes, so dx / absDx is always
			// -1 or 1.
			int absDx = Math.abs(dx), absDy = Math.abs(dy);
			if (!hSliding)
				dx = 0;
			if (!vSliding)
				dy = 0;

			// Get authorized move
			Point move = new Point(dx, dy);
			move = ((SliderFrame) getParent()).authorizeMove(this, move);
			dx = move.x;
			dy = move.y;

			// abs and sign
			int signDx, signDy;
			if (dx != 0)
				signDx = dx / absDx;
			else
				signDx = 0;
			if (dy != 0)
				signDy = dy / absDy;
			else
				signDy = 0;

			// apply the move now, one pixel step at a time along the line
			if (absDx > absDy) {
				int r = 0;
				for (int i = 0; i < absDx; i++) {
					r += absDy;
					if (r >= absDx) {
						r -= absDx;
						proclaimMicroMove(signDx, signDy);
					} else
						proclaimMicroMove(signDx, 0);
				}
			} else {
				int r = 0;
				for (int i = 0; i < absDy; i++) {
					r += absDx;
					if (r >= absDy) {
						r -= absDy;
						proclaimMicroMove(signDx, signDy);
					} else
						proclaimMicroMove(0, signDy);
				}
			}
			((SliderFrame) getParent()).updateNextPieceLocations();
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * The first pass lets pushed pieces shrink this step without committing anything. The second
	 * pass repeats with the reduced step and commits. This piece then advances by whatever step
	 * remains.
	 */
	private void proclaimMicroMove(int dx, int dy) {
		if (dragged) {
			mdx = dx;
			mdy = dy;
			((SliderFrame) getParent()).submitMicroMove(this, false);
			((SliderFrame) getParent()).submitMicroMove(this, true);
			if (mdx != 0)
				nextX += mdx;
			if (mdy != 0)
				nextY += mdy;
		}
	}

	// the submitMicroMove calls can be
	// either non-recursive : submitMicroMove(this,false) or (true) calls from
	// outside the slider core
	// or recursive : from ((SliderFrame) getParent()).submitMicroMove(this,
	// *action)
	public void submitMicroMove(SliderPiece p, boolean action) {
		boolean pushedX = false;
		boolean pushedY = false;
		// Adjacency uses simulated positions, so pieces already pushed in this drag step are seen
		// where they will be.
		boolean pIsLeftAdjacent = p.getNextX() + p.getSize().width == getNextX();
		boolean pIsRightAdjacent = p.getNextX() == getNextX() + getSize().width;
		boolean pIsUpAdjacent = p.getNextY() + p.getSize().height == getNextY();
		boolean pIsDownAdjacent = p.getNextY() == getNextY() + getSize().height;
		// The strict comparisons mean that touching only at a corner is not an overlap.
		boolean pHasCommonX = p.getNextX() + p.getSize().width > getNextX()
				&& p.getNextX() < getNextX() + getSize().width;
		boolean pHasCommonY = p.getNextY() + p.getSize().height > getNextY()
				&& p.getNextY() < getNextY() + getSize().height;

		// Is mybody really hit (or pushed) by p?
		if ((((p.getMdx() == 1) && pIsLeftAdjacent) || ((p.getMdx() == -1) && pIsRightAdjacent))
				&& pHasCommonY) {
			mdx = p.getMdx();
			pushedX = true;
		}

		// Is mybody really hit (or pushed) by p?
		if ((((p.getMdy() == 1) && pIsUpAdjacent) || ((p.getMdy() == -1) && pIsDownAdjacent))
				&& pHasCommonX) {
			mdy = p.getMdy();
			pushedY = true;
		}

		// Is mybody hit corner to corner by a diagonal move of p?
		if (((pIsLeftAdjacent && pIsUpAdjacent && (p.getMdx() == 1) && (p
				.getMdy() == 1))
				|| (pIsLeftAdjacent && pIsDownAdjacent && (p.getMdx() == 1) && (p
						.getMdy() == -1))
				|| (pIsRightAdjacent && pIsUpAdjacent && (p.getMdx() == -1) && (p
						.getMdy() == 1)) || (pIsRightAdjacent
				&& pIsDownAdjacent && (p.getMdx() == -1) && (p.getMdy() == -1)))) {
			mdx = p.getMdx();
			mdy = p.getMdy();
			pushedX = true;
			pushedY = true;
		}

		// Is mybody allowed to move according to its own "move resistance"?
		// This test does not reset the mdx and mdy from p !
		if (!hSliding)
			mdx = 0;
		if (!vSliding)
			mdy = 0;
		// A piece that cannot move zeroes p's step on that axis below.
		if (!((SliderFrame) getParent()).getIndirectPushingAllowed()) {
			mdx = 0;
			mdy = 0;
		}

		// Recursive call
		if (pushedX || pushedY) {
			// Only the axis on which this piece was actually hit is kept.
			if (!pushedX)
				mdx = 0;
			if (!pushedY)
				mdy = 0;
			((SliderFrame) getParent()).submitMicroMove(this, action);
			// Is there a need to change p's recorded last delta moves?
			if (pushedX && pushedY) {
				// If a diagonal hit leaves this piece stuck, p is flagged so the frame cancels p's
				// whole diagonal step. Otherwise, p's step shrinks to what this piece can do.
				if ((mdx == 0) && (mdy == 0))
					p.setOneDirOnly(true);
				else {
					p.setMdx(mdx);
					p.setMdy(mdy);
				}
			} else {
				if (pushedX)
					p.setMdx(mdx);
				if (pushedY)
					p.setMdy(mdy);
			}
			// The move is only committed on the action pass
			if (action) {
				nextX += mdx;
				nextY += mdy;
			}
		}
	}

	public void initNextLocation() {
		nextX = getLocation().x;
		nextY = getLocation().y;
	}

	public void updateNextLocation() {
		setLocation(nextX, nextY);
	}

	/**
	 * Reports whether the piece moved since the previous call, then records the new location. The
	 * first call compares against (0, 0).
	 */
	public boolean locationChanged() {
		int x = getLocation().x;
		int y = getLocation().y;
		boolean result = (x != lastActionLocationX)
				|| (y != lastActionLocationY);
		lastActionLocationX = x;
		lastActionLocationY = y;
		return result;
	}
}
