/*
 * main turns each spec under tools/atlas, in sorted path order, into one atlas: make reads the
 * lines into Region objects, packs them into shelves on a single page, draws each region, and
 * writes the page PNG beside its libGDX atlas text. The plain pictures in images.txt then go
 * through the same read and draw, each onto an image of its own. A Region carries the parsed
 * values from read and the page position from make on to draw and the atlas writer, so make must
 * place every region before any is drawn. A malformed line throws from read and stops the whole
 * run.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Makes the placeholder atlases: for each tools/atlas/NAME.txt it writes the libGDX texture atlas
 * src/main/resources/NAME.pak and its one page NAME.png. Each line of a spec is a region:
 * "name width height #rrggbb [word]", drawn as one solid rounded shape in that colour with the word,
 * if given, on it; "name:3 ..." gives the region index 3 (a frame of findRegions); a colour written
 * o#rrggbb draws an oval instead, for pieces that let the cell under them show, and f#rrggbb a
 * frame with its word on the top edge, for pieces laid over another that must stay readable.
 * Lines starting with # are comments. tools/images.txt lists the plain pictures the same way, with
 * a file path instead of a region name ("backgrounds/level_bg.jpg 800 1344 #204060"). Run from the
 * project root: java tools/AtlasMaker.java
 */
public class AtlasMaker {
	/**
	 * index stays -1 unless the name carries a :N suffix; x and y are the top-left corner on the
	 * page, set by make, and stay 0 for a plain picture.
	 */
	static class Region {
		String name, word;
		int index = -1, w, h, x, y;
		Color color;
		boolean oval, frame;
	}

	public static void main(String[] args) throws IOException {
		Path specs = Paths.get("tools/atlas");
		List<Path> files;
		try (Stream<Path> walk = Files.walk(specs)) {
			files = walk.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
		}
		for (Path spec : files) {
			// The path relative to tools/atlas, with '/' separators and ".txt" cut off, names the
			// output: tools/atlas/ui/buttons.txt gives src/main/resources/ui/buttons.pak.
			String name = specs.relativize(spec).toString().replace(File.separatorChar, '/');
			make(spec, name.substring(0, name.length() - 4));
		}
		// Each line here becomes a whole image file of the given size rather than a region on a
		// shared page.
		for (Region r : read(Paths.get("tools/images.txt"))) {
			// A .jpg has no alpha channel, so it gets an RGB image; any other name keeps alpha, so
			// the corners outside the rounded shape stay transparent.
			BufferedImage image = new BufferedImage(r.w, r.h, r.name.endsWith(".jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			r.x = r.y = 0;
			draw(image, r);
			Path out = Paths.get("src/main/resources", r.name);
			Files.createDirectories(out.getParent());
			// The format name is the last three letters of the path, so a name ending .jpg is
			// written as jpg and one ending .png as png.
			javax.imageio.ImageIO.write(image, r.name.substring(r.name.length() - 3), out.toFile());
		}
	}

	static List<Region> read(Path spec) throws IOException {
		List<Region> regions = new ArrayList<>();
		for (String line : Files.readAllLines(spec)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			// The limit of five keeps any spaces inside the word: "play 100 40 #00ff00 Play now"
			// gives the word "Play now". A line with fewer than four fields throws.
			String[] fields = line.split("\\s+", 5);
			Region r = new Region();
			// "coin:3" gives the name "coin" and index 3; a name with no colon keeps index -1.
			String[] nameParts = fields[0].split(":");
			r.name = nameParts[0];
			if (nameParts.length > 1) r.index = Integer.parseInt(nameParts[1]);
			r.w = Integer.parseInt(fields[1]);
			r.h = Integer.parseInt(fields[2]);
			r.oval = fields[3].startsWith("o");
			r.frame = fields[3].startsWith("f");
			// The o or f prefix is stripped before decoding, so "o#ff0000" draws a red oval.
			r.color = Color.decode(fields[3].substring(r.oval || r.frame ? 1 : 0));
			r.word = fields.length > 4 ? fields[4] : null;
			regions.add(r);
		}
		return regions;
	}

	static void draw(BufferedImage image, Region r) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(r.color);
		// Both sizes scale with the shorter side: a 100x40 region gets a corner arc of 10 and a
		// frame edge of 8.
		int arc = Math.min(r.w, r.h) / 4, edge = Math.min(r.w, r.h) / 5;
		if (r.oval) g.fillOval(r.x, r.y, r.w, r.h);
		else if (r.frame) {
			Area ring = new Area(new RoundRectangle2D.Float(r.x, r.y, r.w, r.h, arc, arc));
			// Cutting a rectangle inset by edge out of the rounded shape leaves a ring edge pixels
			// wide, open in the middle.
			ring.subtract(new Area(new Rectangle(r.x + edge, r.y + edge, r.w - 2 * edge, r.h - 2 * edge)));
			g.fill(ring);
		} else g.fillRoundRect(r.x, r.y, r.w, r.h, arc, arc);
		if (r.word != null) {
			// A frame's word is centred in its top band, edge pixels tall; any other shape centres
			// it over the full height.
			int h = r.frame ? edge : r.h;
			// Dark text on light shapes, white on dark ones.
			float[] hsb = Color.RGBtoHSB(r.color.getRed(), r.color.getGreen(), r.color.getBlue(), null);
			// Black is used only when brightness is above 0.6 and saturation below 0.7: #c0c0c0
			// (saturation 0, brightness 0.75) gets black, while pure yellow (saturation 1) gets
			// white.
			g.setColor(hsb[2] > 0.6f && hsb[1] < 0.7f ? Color.BLACK : Color.WHITE);
			// A height of 40 gives size 26 and one of 90 gives 40, the cap; a frame with edge 8
			// gets 6, raised to the minimum of 8.
			int size = Math.max(8, Math.min(r.frame ? h - 2 : h * 2 / 3, 40));
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
			FontMetrics m = g.getFontMetrics(font);
			// The font shrinks one point at a time until the word fits within 2 pixels of each
			// side, but never below 6, so a long word can still overflow.
			while (m.stringWidth(r.word) > r.w - 4 && size > 6) {
				font = new Font(Font.SANS_SERIF, Font.BOLD, --size);
				m = g.getFontMetrics(font);
			}
			g.setFont(font);
			// Adding the ascent and subtracting the descent before halving centres the glyphs'
			// visible height in the band, not just their baseline.
			g.drawString(r.word, r.x + (r.w - m.stringWidth(r.word)) / 2, r.y + (h + m.getAscent() - m.getDescent()) / 2);
		}
		g.dispose();
	}

	static void make(Path spec, String name) throws IOException {
		List<Region> regions = read(spec);
		// Shelf packing into one page, 2 pixels apart.
		int pageWidth = 0, x = 0, y = 0, shelf = 0;
		for (Region r : regions) pageWidth += r.w + 2;
		// Page width is the sum of all widths plus gaps, capped at 2048, so a spec that fits in
		// that sum is laid out on a single shelf: widths 100 and 50 give 154, the second region
		// starting at x 102.
		pageWidth = Math.min(2048, pageWidth);
		for (Region r : regions) {
			// A region that would cross the right edge starts a new shelf below the tallest region
			// of the current one, 2 pixels down.
			if (x + r.w > pageWidth) {
				x = 0;
				y += shelf + 2;
				shelf = 0;
			}
			r.x = x;
			r.y = y;
			x += r.w + 2;
			shelf = Math.max(shelf, r.h);
		}
		int pageHeight = y + shelf;
		// An empty spec still gets a 1x1 page so the image can be created and written.
		BufferedImage page = new BufferedImage(Math.max(1, pageWidth), Math.max(1, pageHeight), BufferedImage.TYPE_INT_ARGB);
		for (Region r : regions) draw(page, r);
		Path out = Paths.get("src/main/resources", name + ".pak");
		Files.createDirectories(out.getParent());
		// The page file takes the atlas's base name and sits in the same folder, and the atlas
		// names it without a folder, which libGDX resolves next to the atlas file.
		String pageName = out.getFileName().toString().replace(".pak", ".png");
		javax.imageio.ImageIO.write(page, "png", out.resolveSibling(pageName).toFile());
		try (PrintWriter w = new PrintWriter(out.toFile(), "UTF-8")) {
			w.print("\n" + pageName + "\nsize: " + page.getWidth() + "," + page.getHeight()
					+ "\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
			for (Region r : regions) {
				// Nothing is trimmed or rotated, so orig equals size and offset is 0; the index,
				// -1 or the :N value, is what findRegions orders frames of one name by.
				w.print(r.name + "\n  rotate: false\n  xy: " + r.x + ", " + r.y + "\n  size: " + r.w + ", " + r.h
						+ "\n  orig: " + r.w + ", " + r.h + "\n  offset: 0, 0\n  index: " + r.index + "\n");
			}
		}
	}
}
