/*
 * Drives the library simulator in `Main` end to end and checks fragments of its printed log. Each
 * scenario builds stdin in the shape these tests use: a count, school lines with a number followed
 * by that many book lines, a command count, then dated commands. Most tests run `Main` as a child
 * JVM through `run` and assert with `contains` or `count`. The last few tests call `Main`'s static
 * date and overdue helpers directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

public class MainTest {

    // Runs Main in a new JVM (it keeps its state in static fields) on the given input lines and returns what it prints.
    private static String run(String... lines) throws Exception {
        // The `java` binary is taken from `java.home`, so the child runs on the same JVM
        // installation as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The classpath is relative to the working directory, so the tests expect to start from
        // the project root. Merging stderr into stdout puts any stack trace into `out`, where it
        // becomes the failure message at the exit-code check.
        Process process = new ProcessBuilder(java, "-cp", "target/classes", "Main").redirectErrorStream(true).start();
        // Closing the stream in try-with-resources ends the child's stdin. Otherwise `Main` could
        // block waiting for more input and `waitFor` would hang.
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The `\A` delimiter makes `next()` return the whole stream as one token. Reading it
        // before `waitFor` keeps a full output pipe from stalling the child.
        String out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Counts non-overlapping occurrences of a literal line. The limit of -1 keeps trailing empty
     * pieces, so "xAyA" split on "A" gives three pieces, minus one is 2. Without it the trailing
     * empty piece is dropped and the count is 1.
     */
    private static int count(String out, String line) {
        return out.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    @Test
    public void borrowsBAtLibrarianAndRefusesASecondB() throws Exception {
        // Two copies of B-0001 are on the shelf. The second borrow is still expected to be
        // refused, since the same user already holds that B.
        String out = run("1", "BUAA 1", "B-0001 2 Y", "2",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-01] BUAA-23370001 borrowed B-0001");
        assertTrue(out.contains("[2023-01-01] BUAA-23370001 borrowed BUAA-B-0001 from borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-01] borrowing and returning librarian refused lending BUAA-B-0001 to BUAA-23370001"));
    }

    @Test
    public void borrowsCAtMachineAndRefusesTheSameC() throws Exception {
        // The C book goes through the self-service machine rather than the librarian. Its repeat
        // borrow is refused there too.
        String out = run("1", "BUAA 1", "C-0001 2 Y", "2",
                "[2023-01-01] BUAA-23370001 borrowed C-0001",
                "[2023-01-01] BUAA-23370001 borrowed C-0001");
        assertTrue(out.contains("[2023-01-01] BUAA-23370001 borrowed BUAA-C-0001 from self-service machine"));
        assertTrue(out.contains("[2023-01-01] self-service machine refused lending BUAA-C-0001 to BUAA-23370001"));
    }

    @Test
    public void aBookIsOnlyQueried() throws Exception {
        // An A book produces only a query line. The output must contain no "lent" at all and no
        // borrowed line naming the school copy.
        String out = run("1", "BUAA 1", "A-0001 1 Y", "1", "[2023-01-01] BUAA-23370001 borrowed A-0001");
        assertTrue(out.contains("[2023-01-01] BUAA-23370001 queried A-0001 from self-service machine"));
        assertFalse(out.contains("lent"));
        assertFalse(out.contains("borrowed BUAA-A-0001"));
    }

    @Test
    public void bookNotOnShelfIsOrderedAndLentOnArrangingDay() throws Exception {
        // With one copy out, the second user's request becomes an order. The copy returned on day
        // 3 reaches the orderer on day 4, which is a shelving day (see the every-third-day test).
        // The unrelated day-4 command just moves the simulation there.
        String out = run("1", "BUAA 1", "B-0001 1 Y", "4",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-02] BUAA-23370002 borrowed B-0001",
                "[2023-01-03] BUAA-23370001 returned B-0001",
                "[2023-01-04] BUAA-23370003 borrowed A-0001");
        assertTrue(out.contains("[2023-01-02] BUAA-23370002 ordered BUAA-B-0001 from ordering librarian"));
        assertTrue(out.contains("[2023-01-02] ordering librarian recorded BUAA-23370002's order of BUAA-B-0001"));
        assertTrue(out.contains("[2023-01-04] BUAA-23370002 borrowed BUAA-B-0001 from ordering librarian"));
    }

    @Test
    public void bookIsLentFromAnotherSchool() throws Exception {
        // BUAA has no books, so PKU's copy is expected to ship on day 1, arrive on day 2 and be
        // lent through the purchasing department.
        String out = run("2", "BUAA 0", "PKU 1", "B-0002 1 Y", "2",
                "[2023-01-01] BUAA-23370001 borrowed B-0002",
                "[2023-01-02] BUAA-23370002 borrowed A-0001");
        assertTrue(out.contains("[2023-01-01] PKU-B-0002 got transported by purchasing department in PKU"));
        assertTrue(out.contains("[2023-01-02] PKU-B-0002 got received by purchasing department in BUAA"));
        assertTrue(out.contains("[2023-01-02] BUAA-23370001 borrowed PKU-B-0002 from purchasing department"));
    }

    @Test
    public void bookNoSchoolHasIsPurchasedThreeTimes() throws Exception {
        // Neither school holds C-0005, so the test expects a purchase on day 4. It also expects
        // exactly three "transfers from atManagementService to atBookShelf" lines for it.
        String out = run("2", "BUAA 0", "PKU 0", "2",
                "[2023-01-01] BUAA-23370001 borrowed C-0005",
                "[2023-01-04] BUAA-23370002 borrowed A-0001");
        assertTrue(out.contains("[2023-01-04] BUAA-C-0005 got purchased by purchasing department in BUAA"));
        assertEquals(3, count(out, "C-0005 transfers from atManagementService to atBookShelf"));
        assertTrue(out.contains("[2023-01-04] BUAA-23370001 borrowed BUAA-C-0005 from ordering librarian"));
    }

    @Test
    public void returnsFineOverdueAndSendOtherSchoolsBookHome() throws Exception {
        // C-0001 is returned two days after borrowing and must draw no fine. B-0001 borrowed on
        // day 1 is returned on day 32 (Feb 1), past the B limit, so a fine is expected. PKU's book
        // goes home: transported on day 5, received on day 6, although no command carries that
        // date.
        String out = run("2", "BUAA 2", "B-0001 1 Y", "C-0001 1 Y", "PKU 1", "B-0002 1 Y", "7",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-01] BUAA-23370001 borrowed C-0001",
                "[2023-01-01] BUAA-23370002 borrowed B-0002",
                "[2023-01-03] BUAA-23370001 returned C-0001",
                "[2023-01-04] BUAA-23370003 borrowed C-0001",
                "[2023-01-05] BUAA-23370002 returned B-0002",
                "[2023-02-01] BUAA-23370001 returned B-0001");
        assertTrue(out.contains("[2023-01-03] self-service machine collected BUAA-C-0001 from BUAA-23370001"));
        assertFalse(out.contains("[2023-01-03] BUAA-23370001 got punished"));
        assertTrue(out.contains("[2023-01-04] BUAA-23370003 borrowed BUAA-C-0001 from self-service machine"));
        assertTrue(out.contains("[2023-01-05] BUAA-23370002 returned PKU-B-0002 to borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-05] PKU-B-0002 got transported by purchasing department in BUAA"));
        assertTrue(out.contains("[2023-01-06] PKU-B-0002 got received by purchasing department in PKU"));
        assertFalse(out.contains("BUAA-23370002 got punished"));
        assertTrue(out.contains("[2023-02-01] BUAA-23370001 got punished by borrowing and returning librarian"));
        assertTrue(out.contains("[2023-02-01] borrowing and returning librarian received BUAA-23370001's fine"));
        assertTrue(out.contains("[2023-02-01] borrowing and returning librarian collected BUAA-B-0001 from BUAA-23370001"));
    }

    @Test
    public void smearedBookIsFinedAndRepairedAtReturn() throws Exception {
        // A smeared book is expected to bring a fine and a repair on the day it is returned.
        String out = run("1", "BUAA 1", "B-0001 1 Y", "3",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-02] BUAA-23370001 smeared B-0001",
                "[2023-01-02] BUAA-23370001 returned B-0001");
        assertTrue(out.contains("[2023-01-02] BUAA-23370001 got punished by borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-02] BUAA-B-0001 got repaired by logistics division in BUAA"));
    }

    @Test
    public void lostOnlyCopyIsFinedThenPurchasedWhenOrdered() throws Exception {
        // Losing the only copy draws an immediate fine. The later request for B-0001 is then
        // expected to be met by a purchase on day 4.
        String out = run("1", "BUAA 1", "B-0001 1 Y", "4",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-02] BUAA-23370001 lost B-0001",
                "[2023-01-02] BUAA-23370002 borrowed B-0001",
                "[2023-01-04] BUAA-23370003 borrowed A-0001");
        assertTrue(out.contains("[2023-01-02] BUAA-23370001 got punished by borrowing and returning librarian"));
        assertTrue(out.contains("[2023-01-02] borrowing and returning librarian received BUAA-23370001's fine"));
        assertTrue(out.contains("[2023-01-04] BUAA-B-0001 got purchased by purchasing department in BUAA"));
        assertTrue(out.contains("[2023-01-04] BUAA-23370002 borrowed BUAA-B-0001 from ordering librarian"));
    }

    @Test
    public void arrangingLibrarianShelvesEveryThirdDay() throws Exception {
        // Commands run through day 5, and the arranging line is expected exactly twice, on days 1
        // and 4. The day-2 order of B-0002 is filled at the day-4 shelving.
        String out = run("2", "BUAA 2", "B-0001 1 Y", "B-0002 1 Y", "PKU 0", "4",
                "[2023-01-01] BUAA-23370001 borrowed B-0001",
                "[2023-01-02] BUAA-23370001 borrowed B-0002",
                "[2023-01-02] BUAA-23370002 borrowed B-0002",
                "[2023-01-05] BUAA-23370003 borrowed A-0001");
        assertEquals(2, count(out, "arranging librarian arranged all the books"));
        assertTrue(out.contains("[2023-01-01] arranging librarian arranged all the books"));
        assertTrue(out.contains("[2023-01-04] arranging librarian arranged all the books"));
        assertTrue(out.contains("[2023-01-04] BUAA-23370002 borrowed BUAA-B-0002 from ordering librarian"));
    }

    @Test
    public void transportOnLastDayIsStillPrinted() throws Exception {
        // The return happens on the final command's date, yet the outgoing transport line for that
        // day must still appear.
        String out = run("2", "BUAA 0", "PKU 1", "B-0002 1 Y", "2",
                "[2023-01-01] BUAA-23370001 borrowed B-0002",
                "[2023-01-02] BUAA-23370001 returned B-0002");
        assertTrue(out.contains("[2023-01-02] PKU-B-0002 got transported by purchasing department in BUAA"));
    }

    @Test
    public void datesCrossMonthEnds() {
        // `dataTran(month, day)` gives the day of the year. Feb 1 is 32 and Mar 1 is 60, which
        // places February at 28 days.
        assertEquals(31, Main.dataTran(1, 31));
        assertEquals(32, Main.dataTran(2, 1));
        assertEquals(60, Main.dataTran(3, 1));
        // Each row is {day of year, month, day of month}. `getMonth` and `getDay` must invert
        // `dataTran`, e.g. 59 gives month 2 and day 28.
        int[][] days = {{31, 1, 31}, {32, 2, 1}, {59, 2, 28}, {60, 3, 1}};
        for (int[] d : days) {
            assertEquals(d[1], Main.getMonth(d[0]));
            assertEquals(d[2], Main.getDay(d[0], d[1]));
        }
    }

    @Test
    public void overdueAfterThirtyDaysForBAndSixtyForC() {
        // Argument order as used here: the later day, then the borrow day, then the type. The
        // result is 1 when overdue. For B, 31 - 1 = 30 days is allowed and 31 days is over. For C
        // the cut is 60 days: 61 - 1 is fine and 62 - 1 is over.
        assertEquals(0, Main.checkIfExceedTime(31, 1, "B"));
        assertEquals(1, Main.checkIfExceedTime(32, 1, "B"));
        assertEquals(0, Main.checkIfExceedTime(61, 1, "C"));
        assertEquals(1, Main.checkIfExceedTime(62, 1, "C"));
    }

    @Test
    public void ordersAreCappedAtThreeADayAndRecordedOnce() throws Exception {
        // BUAA starts empty, so every borrow becomes an order. The repeated C-0001 must be
        // recorded once and C-0002 and C-0003 accepted. C-0004 is the fourth distinct order that
        // day and must not be recorded.
        String out = run("1", "BUAA 0", "5",
                "[2023-01-01] BUAA-23370001 borrowed C-0001",
                "[2023-01-01] BUAA-23370001 borrowed C-0001",
                "[2023-01-01] BUAA-23370001 borrowed C-0002",
                "[2023-01-01] BUAA-23370001 borrowed C-0003",
                "[2023-01-01] BUAA-23370001 borrowed C-0004");
        assertEquals(1, count(out, "ordering librarian recorded BUAA-23370001's order of BUAA-C-0001"));
        assertTrue(out.contains("ordering librarian recorded BUAA-23370001's order of BUAA-C-0003"));
        assertFalse(out.contains("order of BUAA-C-0004"));
    }

    @Test
    public void bookWithPermissionNIsNotLentButPurchased() throws Exception {
        // PKU's C-0002 is marked N, so it must not be transported, and BUAA is expected to
        // purchase its own copy on day 4.
        String out = run("2", "BUAA 0", "PKU 1", "C-0002 1 N", "2",
                "[2023-01-01] BUAA-23370001 borrowed C-0002",
                "[2023-01-04] BUAA-23370002 borrowed A-0001");
        assertFalse(out.contains("transported"));
        assertTrue(out.contains("[2023-01-04] BUAA-C-0002 got purchased by purchasing department in BUAA"));
    }

    @Test
    public void aBookIsNeverLentFromAnotherSchoolsC() throws Exception {
        // Neither school lists A-0002, and no transport or borrow of PKU-A-0002 may appear. PKU's
        // C-0002 is still expected to be shipped on day 2.
        String out = run("2", "BUAA 1", "B-0001 1 Y", "PKU 1", "C-0002 1 Y", "2",
                "[2023-01-01] BUAA-23370001 borrowed A-0002",
                "[2023-01-02] BUAA-23370001 borrowed C-0002");
        assertFalse(out.contains("A-0002 got transported"));
        assertFalse(out.contains("borrowed PKU-A-0002"));
        assertTrue(out.contains("[2023-01-02] PKU-C-0002 got transported by purchasing department in PKU"));
    }
}
