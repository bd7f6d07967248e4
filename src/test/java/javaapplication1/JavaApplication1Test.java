/*
 * Tests a running JavaApplication1 by capturing standard output, counting its per-cycle report
 * lines to wait for simulation progress, then painting onto an off-screen image and checking its
 * arrays. Output is redirected before the app is constructed, so every report lands in one shared
 * buffer, and it is restored after all tests. Painting and array reads happen while holding the
 * Cortex1 array's monitor.
 */
package javaapplication1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JavaApplication1Test {

    private static final String REPORT = "Average number of randomized connections ";
    /**
     * Never cleared, so it holds every line the app prints across all tests.
     */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static PrintStream realOut;
    private static JavaApplication1 app;

    @BeforeClass
    public static void start() {
        realOut = System.out;
        System.setOut(new PrintStream(console, true));
        app = new JavaApplication1(); // starts its own simulation thread, as main does
    }

    @AfterClass
    public static void restore() {
        System.setOut(realOut);
    }

    private static int reports() {
        // A limit of -1 keeps the trailing empty piece, so n occurrences always give n+1 pieces;
        // "x REPORT 5\nREPORT 7\n" splits into 3, giving 2.
        return console.toString().split(REPORT, -1).length - 1;
    }

    private static void awaitCycles(int cycles) throws InterruptedException {
        // The target is relative to the current count, so this waits for new cycles whatever
        // earlier tests consumed.
        int target = reports() + cycles;
        long deadline = System.currentTimeMillis() + 60000;
        while (reports() < target) {
            // Fails the test once 60 seconds pass without reaching the target.
            assertTrue("no simulation cycle within 60 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static int[] paint() {
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        synchronized (app.Cortex1) {
            app.paint(g);
        }
        g.dispose();
        // With a scan size of 500, pixel (x,y) sits at index y*500+x.
        return image.getRGB(0, 0, 500, 500, null, 0, 500);
    }

    @Test
    public void cyclesAreReportedAndPaintedAsGreenRipples() throws InterruptedException {
        awaitCycles(2);
        // \R matches any line break, so each report must end its line with digits only.
        Matcher report = Pattern.compile(REPORT + "(\\d+)\\R").matcher(console.toString());
        assertTrue(report.find());
        do { // an average of differences between values in 0..254
            assertTrue(report.group(), Integer.parseInt(report.group(1)) <= 254);
        } while (report.find());
        int[] first = paint();
        // Skips a 5-pixel border on every side.
        for (int x = 5; x < 495; x++) {
            for (int y = 5; y < 495; y++) {
                int rgb = first[y * 500 + x];
                // For rgb 0x00A000, red is 0, green 160 and blue 0, which passes all three checks.
                assertEquals("red at " + x + "," + y, 0, (rgb >> 16) & 0xff);
                assertEquals("blue at " + x + "," + y, 0, rgb & 0xff);
                assertTrue("green at " + x + "," + y, ((rgb >> 8) & 0xff) > 0);
            }
        }
        awaitCycles(3);
        // Three more cycles must change at least one pixel.
        assertFalse("the ripples did not move", Arrays.equals(first, paint()));
    }

    @Test
    public void clampedValuesStayInRange() throws InterruptedException {
        for (int cycle = 0; cycle < 5; cycle++) {
            awaitCycles(1);
            synchronized (app.Cortex1) {
                paint();
                for (int x = 0; x < app.ws; x++) {
                    for (int y = 0; y < app.ws; y++) {
                        assertTrue("Cortex1 " + app.Cortex1[x][y], app.Cortex1[x][y] >= 0 && app.Cortex1[x][y] <= 254);
                        assertTrue("Cortex2 " + app.Cortex2[x][y], app.Cortex2[x][y] >= 0 && app.Cortex2[x][y] <= 254);
                        assertTrue("Data1 " + app.Data1[x][y], app.Data1[x][y] >= 1 && app.Data1[x][y] <= 254);
                    }
                }
                // Only interior cells are checked; the outermost rows and columns of grid1 are
                // excluded.
                for (int x = 1; x < app.ws - 1; x++) {
                    for (int y = 1; y < app.ws - 1; y++) {
                        assertTrue("grid1 " + app.grid1[x][y], app.grid1[x][y] >= 2 && app.grid1[x][y] <= 255);
                    }
                }
            }
        }
        assertFalse(console.toString().contains("Error value"));
    }

    @Test
    public void eachNeuronHasItsOwnConnections() {
        synchronized (app.Cortex1) {
            for (int[][] memory : new int[][][] {app.memory1, app.memory2, app.memory3, app.memory4}) {
                Set<String> tables = new HashSet<>();
                for (int[] table : memory) {
                    // Arrays.toString compares contents, so identical tables count once; the count
                    // must reach ws*ws distinct tables.
                    tables.add(Arrays.toString(table));
                }
                assertEquals("distinct connection tables", app.ws * app.ws, tables.size());
            }
        }
    }
}
