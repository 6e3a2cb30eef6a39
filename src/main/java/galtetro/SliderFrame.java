/*
 * Holds up to ten SliderPiece children on a null layout inside a bevelled border, and coordinates
 * how they push each other while one is dragged. A dragged piece calls initNextLocations, then
 * submitMicroMove for each one-pixel step, then updateNextPieceLocations to apply the results.
 * submitMicroMove clips the step at the border and offers it to the other pieces, which may
 * recurse back into it. On release, pieceReleased records the piece and snaps all pieces to the
 * grid, while authorizeMove can restrict square pieces to moves along a line of identical pieces.
 */
package galtetro;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Contains slider pieces.
 * Manages micro-move propagation.
 */
public class SliderFrame extends Container {

	int borderWidth;
	int smallPiecesDim;
	SliderPiece[] pieces;
	private boolean indirectPushingAllowed;
	private boolean compactLines;
	private SliderPiece lastReleasedPiece;

	public SliderFrame() {
		this(15, 40);
	}

	/**
	 * Border width is raised to at least 6, which keeps the inner bevels drawn from borderWidth-3
	 * clear of the outer ones at 0 to 2. The size fits a 4-column by 5-row grid, so 15 and 40 give
	 * 190 by 230.
	 */
	public SliderFrame(int aBorderWidth, int aSmallPiecesDim) {
		setLayout(null);
		if (aBorderWidth < 6)
			aBorderWidth = 6;
		borderWidth = aBorderWidth;
		smallPiecesDim = aSmallPiecesDim;
		setSize(2 * borderWidth + 4 * smallPiecesDim,
				2 * borderWidth + 5 * smallPiecesDim);
		// Ten fixed slots; every loop in this class skips null slots.
		pieces = new SliderPiece[10];
		indirectPushingAllowed = true;
		lastReleasedPiece = null;
	}

	/**
	 * Paints a raised outer frame, a sunken well just inside the border and a filled playing area,
	 * then lets the child pieces paint over it.
	 */
	public void paint(Graphics g) {
		g.setColor(getBackground());
		g.draw3DRect(0, 0, getSize().width - 1, getSize().height - 1, true);
		g.draw3DRect(1, 1, getSize().width - 3, getSize().height - 3, true);
		g.fill3DRect(2, 2, getSize().width - 4, getSize().height - 4, true);
		g.fill3DRect(borderWidth - 1, borderWidth - 1, getSize().width
				- 2
				* borderWidth + 2, getSize().height - 2 * borderWidth + 2,
				false);
		g.draw3DRect(borderWidth - 2, borderWidth - 2, getSize().width
				- 2
				* borderWidth + 3, getSize().height - 2 * borderWidth + 3,
				false);
		g.draw3DRect(borderWidth - 3, borderWidth - 3, getSize().width
				- 2
				* borderWidth + 5, getSize().height - 2 * borderWidth + 5,
				false);
		g.fillRect(borderWidth, borderWidth, getSize().width - 2 * borderWidth,
				getSize().height - 2 * borderWidth);
		super.paint(g);
	}

	/**
	 * Zeroes any step component that would carry p past a border. It then offers what remains to
	 * every other piece, stopping early once both components are zero; a piece that cannot follow
	 * may rewrite p's mdx/mdy or set its oneDirOnly flag.
	 */
	public void submitMicroMove(SliderPiece p, boolean action) {
		// Is p trying to cross the left or the right border?
		if (((p.getMdx() == -1) && (p.getNextX() == borderWidth))
				|| ((p.getMdx() == 1) && (p.getNextX() == getSize().width
						- borderWidth - p.getSize().width)))
			p.setMdx(0);
		// Is p trying to cross top or bottom borders?
		if (((p.getMdy() == -1) && (p.getNextY() == borderWidth))
				|| ((p.getMdy() == 1) && (p.getNextY() == getSize().height
						- borderWidth - p.getSize().height)))
			p.setMdy(0);
		// Cleared before the fan-out so only blocks raised during this call can trigger the
		// diagonal cancel below.
		p.setOneDirOnly(false);
		if ((p.getMdx() != 0) || (p.getMdy() != 0))
			for (int i = 0; (i < pieces.length)
					&& ((p.getMdx() != 0) || (p.getMdy() != 0)); i++)
				if ((pieces[i] != p) && (pieces[i] != null))
					pieces[i].submitMicroMove(p, action);
		// A blocked diagonal push cancels the whole micro-move
		if (p.getOneDirOnly())
			if ((p.getMdx() != 0) && (p.getMdy() != 0)) {
				p.setMdx(0);
				p.setMdy(0);
			}
	}

	public void initNextLocations() {
		for (int i = 0; i < pieces.length; i++)
			if (pieces[i] != null)
				pieces[i].initNextLocation();
	}

	/**
	 * Snaps each piece to the nearest cell of size smallPiecesDim counted from the border,
	 * rounding half a cell up. With the frame at the origin, border 15, cell 40 and x 78:
	 * (78-15+20)/40 = 2, so x becomes 2*40+15 = 95.
	 */
	public void magneticGridAction() {
		for (int i = 0; i < pieces.length; i++) {
			SliderPiece P = pieces[i];
			if (P != null)
				P.setLocation(
						(P.getLocation().x - getLocation().x - borderWidth
								+ smallPiecesDim / 2)
								/ smallPiecesDim
								* smallPiecesDim + getLocation().x
								+ borderWidth - getLocation().x,
						(P.getLocation().y - getLocation().y - borderWidth
								+ smallPiecesDim / 2)
								/ smallPiecesDim
								* smallPiecesDim + getLocation().y
								+ borderWidth - getLocation().y);
		}
	}

	/**
	 * Called by a piece on mouse release; pieces only snap to the grid here, never during a drag.
	 */
	public void pieceReleased(SliderPiece RP) {
		setLastReleasedPiece(RP);
		magneticGridAction();
	}

	public boolean getIndirectPushingAllowed() {
		return indirectPushingAllowed;
	}

	public void setIndirectPushingAllowed(boolean newValue) {
		indirectPushingAllowed = newValue;
	}

	public boolean getCompactLines() {
		return compactLines;
	}

	public void setCompactLines(boolean newValue) {
		compactLines = newValue;
	}

	public SliderPiece getLastReleasedPiece() {
		return lastReleasedPiece;
	}

	public void setLastReleasedPiece(SliderPiece newValue) {
		lastReleasedPiece = newValue;
	}

	/** @return <b>true</b> if player has lost sliding freedom of at least
	 * one piece (slider piece)
	 */
	public boolean hasLimitedSlidingLiberty() {
		boolean limited = false;
		// Stops at the first piece lacking either sliding direction; with no pieces the result is
		// false.
		for (int i = 0; (i < pieces.length) && !limited; i++) {
			SliderPiece P = pieces[i];
			if (P != null)
				limited = !P.getHSliding() || !P.getVSliding();
		}
		return limited;
	}

	/**
	 * Update the pieces locations after successful play testing
	 */
	public void updateNextPieceLocations() {
		// Commits the nextX/nextY accumulated by the micro-moves as real locations.
		for (int i = 0; i < pieces.length; i++)
			if (pieces[i] != null)
				pieces[i].updateNextLocation();
	}

	/**
	 * @return dx2, dy2 such that (_, dx1, dy1) -> (p, dx2, dy2) is the largest
	 *         authorized slider move.
	 */
	public Point authorizeMove(SliderPiece p, Point move) {

		// The restriction applies only to square pieces while compactLines is on; otherwise move
		// is returned untouched.
		if (((!compactLines) || (p.getWidth() != p.getHeight())))
			return move;

		int dx = move.x, dy = move.y;

		int leftFrontPiece = 0, leftBackPiece = 0, topFrontPiece = 0, topBackPiece = 0;
		// Front and back are the positions one piece width ahead of and behind p along the
		// direction of motion. The zero defaults are never compared, because each axis is only
		// checked when its delta is non-zero.
		if (dx > 0) {
			leftFrontPiece = p.getLocation().x + p.getWidth();
			leftBackPiece = p.getLocation().x - p.getWidth();
		} else if (dx < 0) {
			leftFrontPiece = p.getLocation().x - p.getWidth();
			leftBackPiece = p.getLocation().x + p.getWidth();
		}
		if (dy > 0) {
			topFrontPiece = p.getLocation().y + p.getHeight();
			topBackPiece = p.getLocation().y - p.getHeight();
		} else if (dy < 0) {
			topFrontPiece = p.getLocation().y - p.getHeight();
			topBackPiece = p.getLocation().y + p.getHeight();
		}
		boolean foundFrontX = false, foundBackX = false, foundFrontY = false, foundBackY = false;
		// Searches for a slidable piece of exactly p's size sitting on p's row (for dx) or column
		// (for dy) at the front or back position.
		for (int i = 0; i < pieces.length; i++) {
			SliderPiece pp = pieces[i];
			if ((pp != p) && (pp != null)) {
				if (dx != 0) {
					foundFrontX = foundFrontX
							|| (pp.getHSliding()
									&& (pp.getLocation().y == p.getLocation().y)
									&& (pp.getHeight() == p.getHeight())
									&& (pp.getWidth() == p.getWidth()) && (pp
									.getLocation().x == leftFrontPiece));
					foundBackX = foundBackX
							|| (pp.getHSliding()
									&& (pp.getLocation().y == p.getLocation().y)
									&& (pp.getHeight() == p.getHeight())
									&& (pp.getWidth() == p.getWidth()) && (pp
									.getLocation().x == leftBackPiece));
				}
				if (dy != 0) {
					foundFrontY = foundFrontY
							|| (pp.getVSliding()
									&& (pp.getLocation().x == p.getLocation().x)
									&& (pp.getWidth() == p.getWidth())
									&& (pp.getHeight() == p.getHeight()) && (pp
									.getLocation().y == topFrontPiece));
					foundBackY = foundBackY
							|| (pp.getVSliding()
									&& (pp.getLocation().x == p.getLocation().x)
									&& (pp.getWidth() == p.getWidth())
									&& (pp.getHeight() == p.getHeight()) && (pp
									.getLocation().y == topBackPiece));
				}
			}
		}

		// An axis is kept only if such a piece lies directly in front and none directly behind.
		// For example, moving right with a twin just to the right and none just to the left keeps
		// dx.
		if (((dx != 0) && !foundFrontX) || (foundBackX))
			dx = 0;
		if (((dy != 0) && !foundFrontY) || foundBackY)
			dy = 0;

		// move can't be diagonal anymore
		if ((dx != 0) && (dy != 0))
			if (Math.abs(dx) >= Math.abs(dy))
				dy = 0;
			else
				dx = 0;
		// The caller's Point is modified in place and also returned.
		move.setLocation(dx, dy);
		return move;
	}

	/**
	 * Index must be 0 to 9; an empty slot returns null.
	 */
	public SliderPiece getPiece(int index) {
		return pieces[index];
	}
}
