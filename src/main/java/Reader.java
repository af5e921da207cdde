/*
 * Models one reader who holds at most one B book and a map of C books keyed by book id, each with
 * the day number it was borrowed. Requests arrive as "type-id" strings. borrowBook first asks the
 * self-service machine whether a copy is available, then sends B requests to the borrow/return
 * administrator, C requests to the machine, and unavailable books to the reservation
 * administrator. Collaborators receive this reader and its own holding map, so they can change its
 * state directly; for C books the machine fills the map and calls setBorrowTime.
 */
import java.util.HashMap;

public class Reader {
    private int id;
    private Book bookBHaved;//持有的B类书籍，初始为null，已知最多可以借一本
    private HashMap<Integer,Book> bookCHaved;//持有的C类书籍，id为书籍id，book为借的C类书
    private SelfServiceMachine serviceMachine;
    private BorrowBackAdministrator borrowBackAdministrator;
    private ReservationAdministrator reservationAdministrator;
    //记录读者所属的学校
    private String schoolName;
    //记录借阅B的书籍的时间
    private int bookBHaveDay;
    //记录借阅C的书籍的时间
    private HashMap<Integer,Integer> bookCHaveDay;//id为书籍id，day为借的日期

    public Reader(int id, SelfServiceMachine serviceMachine, BorrowBackAdministrator borrowBackAdministrator,
                  ReservationAdministrator reservationAdministrator, String schoolName) {
        this.id = id;
        bookBHaved = null;
        bookCHaved = new HashMap<>();
        this.serviceMachine = serviceMachine;
        this.borrowBackAdministrator = borrowBackAdministrator;
        this.reservationAdministrator = reservationAdministrator;
        this.schoolName = schoolName;
        bookBHaveDay = 0;
        bookCHaveDay = new HashMap<>();
    }

    /**
     * bookType must look like "B-0012", giving type "B" and id 12; a string without '-' throws
     * ArrayIndexOutOfBoundsException. queryBook prints its lines for every type, and an available
     * A book ends the request with nothing borrowed.
     */
    public void borrowBook(String bookType, int month, int day) {//先询问机器是否有这本书的补充信息
        String[] book = bookType.split("-");
        String type = book[0];
        int bookID = Integer.parseInt(book[1]);
        boolean isHave = serviceMachine.queryBook(type, bookID, id, month, day);
        if (isHave) {
            if (type.equals("A")) {
                return;
            } else if (type.equals("B")) {
                // The current B slot is passed so the administrator can see whether the reader
                // already holds one; the field is not reassigned here.
                borrowBackAdministrator.processBorrowRequestForB(bookID, month, day, bookBHaved, this);
            } else {
                serviceMachine.processBorrowRequestForC(bookID, month, day, bookCHaved, this);
            }
        } else {//如果没有这本书
            // Reached when queryBook found no copy (count missing or below 1); the reservation
            // gets the reader's current holdings.
            reservationAdministrator.checkAndAddRequest(type, bookID, id, bookBHaved, bookCHaved);
        }
    }
    public void returnBook(String bookType, int month, int day) {
        String[] book = bookType.split("-");
        String type = book[0];
        int bookID = Integer.parseInt(book[1]);
        if (type.equals("B")) {
            // The stored day is passed before being reset to 0, because the administrator needs it
            // for the overdue check.
            bookBHaved = borrowBackAdministrator.processReturnRequestForB(bookID, month, day, id, bookBHaved, bookBHaveDay);
            bookBHaveDay = 0;
        } else if (type.equals("C")) {
            serviceMachine.processReturnRequestForC(bookID, month, day, id, bookCHaved, bookCHaveDay);
            // Entries are removed only after the machine call, which reads both the book and its
            // day from these maps.
            bookCHaved.remove(bookID);
            bookCHaveDay.remove(bookID);
        }
    }
    /**
     * The day number comes from Main.dataTran; any type other than "C" overwrites the single B
     * day.
     */
    public void setBorrowTime(int month, int day, int bookID, String bookType) {
        if (bookType.equals("C")) {
            bookCHaveDay.put(bookID, Main.dataTran(month, day));
        } else {
            bookBHaveDay = Main.dataTran(month, day);
        }
    }
    /**
     * Assumes the reader holds the named book; otherwise the B slot or the map lookup is null and
     * setState throws. The damaged state is later read as an ordinal when a C book is returned.
     */
    public void smeareBook(String bookType) {
        String[] book = bookType.split("-");
        String type = book[0];
        int bookID = Integer.parseInt(book[1]);
        if (type.equals("B")) {
            bookBHaved.setState(BookState.damaged);
        } else if (type.equals("C")) {
            bookCHaved.get(bookID).setState(BookState.damaged);
        }
    }
    public void lostBook(String bookType, int month, int day) {
        String[] book = bookType.split("-");
        String type = book[0];
        int bookID = Integer.parseInt(book[1]);
        // The penalty is applied before the type check, so it happens for every type string, even
        // one that matches neither branch.
        borrowBackAdministrator.processPunish(id, month, day);
        if (type.equals("B")) {
            Main.processLost(bookBHaved);
            bookBHaved = null;
            bookBHaveDay = 0;
        } else if (type.equals("C")) {
            Main.processLost(bookCHaved.get(bookID));
            bookCHaved.remove(bookID);
            bookCHaveDay.remove(bookID);
        }
    }

    /**
     * Replaces any book already in the B slot, or the C entry with the same id, and records no
     * borrow day.
     */
    public void getBook(String type, int bookID, String schoolName) {
        if (type.equals("B")) {
            bookBHaved = new Book(bookID, "B", schoolName);
        } else {
            bookCHaved.put(bookID, new Book(bookID, "C", schoolName));
        }
    }

    public Book getBookBHaved() {
        return bookBHaved;
    }

    public HashMap<Integer, Book> getBookCHaved() {
        return bookCHaved;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getId() {
        return id;
    }
}
