/*
 * Runs one library's borrowing-and-returning desk for type-B books and prints every step as a
 * dated log line. A borrow request lowers the library's B count and then either refuses the loan
 * or takes the copy off the shelf, hands it to the reader, records the borrow date and runs a
 * reservation check. A return is first judged on damage and lateness. Damaged books that were
 * fined go to logistics. Every other book is either sent back to another school by a transport
 * request or kept in administratorStore, which the getter shares with callers.
 */
import java.util.ArrayList;
import java.util.HashMap;

public class BorrowBackAdministrator {
    /**
     * Books held at the desk: refused B copies and returned copies that belong to this library.
     */
    private ArrayList<Book> administratorStore = new ArrayList<>();

    private Library library;
    private LogisticsService logisticsService;
    private ReservationAdministrator reservationAdministrator;

    private int state;

    public BorrowBackAdministrator(Library library, LogisticsService logisticsService,
                                   ReservationAdministrator reservationAdministrator) {
        this.library = library;
        this.logisticsService = logisticsService;
        this.reservationAdministrator = reservationAdministrator;
    }

    //处理B的借阅要求
    public void processBorrowRequestForB(int bookID, int month, int day, Book bookBHaved, Reader reader) {
        // A non-null bookBHaved means the reader already holds a B book, so the request is
        // refused.
        int stuID = reader.getId();
        HashMap<Integer, Integer> bookBinLibrary = library.getBookBInLibrary();
        // The count drops before the check, so a refused copy also leaves the shelf count and goes
        // to the desk store instead. If bookID has no entry, unboxing the null result throws
        // NullPointerException.
        bookBinLibrary.replace(bookID, bookBinLibrary.get(bookID) - 1);
        if (bookBHaved != null) {
            refuseToBorrow(bookID, month, day, reader);
        } else {
            System.out.printf("[2023-%02d-%02d] borrowing and returning librarian lent %s-%s-%04d to %s-%08d\n", month,
                    day, library.getName(), "B", bookID, library.getName(), stuID);
            library.permitBorrowFromBookShelf(month, day, "B", bookID);
            System.out.printf("(Sequence) [2023-%02d-%02d] borrowBackAdministrator sends a message to reader\n", month, day);
            System.out.printf("[2023-%02d-%02d] %s-%08d borrowed %s-%s-%04d from borrowing and returning librarian\n", month, day, library.getName(), stuID, library.getName(), "B", bookID);
            reader.getBook("B", bookID, library.getName());
            // The borrow date is stored after the reader has the book, and a later return compares
            // its own date against it.
            reader.setBorrowTime(month, day, bookID, "B");
            reservationAdministrator.checkIllegalReservation(reader);
        }
    }

    public void refuseToBorrow(int bookID, int month, int day, Reader reader) {
        int stuID = reader.getId();
        // A new Book is stored rather than the reader's, so it carries this library's name and the
        // normal state.
        administratorStore.add(new Book(bookID, "B", library.getName()));
        System.out.printf("[2023-%02d-%02d] borrowing and returning librarian refused lending %s-%s-%04d to %s" +
                "-%08d\n", month, day, library.getName(), "B", bookID, library.getName(), stuID);
        System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atBookShelf to atBorrowingLibrarian\n",
                month, day, "B", bookID);
        System.out.printf("(Sequence) [2023-%02d-%02d] borrowBackAdministrator sends a message to reader\n", month, day);

    }


    //学生还B的时候用
    public Book processReturnRequestForB(int bookID, int month, int day, int stuID, Book book, int haveDay) {
        // The ordinal is 0 for normal, 1 for damaged and 2 for lost.
        int damageCheck = book.getState().ordinal();  // 是否损坏
        int overdueCheck = Main.checkIfExceedTime(Main.dataTran(month, day), haveDay, "B");
        // Only a maximum of exactly 1 takes the fined branch. For example, damage 0 and overdue 1
        // give 1; any other value takes the plain return path.
        int state = Math.max(damageCheck, overdueCheck);
        if (state == 1) {
            // The fine lines are printed before the return and collection lines.
            processPunish(stuID, month, day);
            System.out.printf("[2023-%02d-%02d] %s-%08d returned %s-B-%04d to borrowing and returning librarian\n",
                    month, day, library.getName(), stuID, book.getSchoolName(), bookID);
            System.out.printf("[2023-%02d-%02d] borrowing and returning librarian collected %s-%s-%04d from " +
                            "%s-%08d\n",
                    month, day, book.getSchoolName(), book.getType(), book.getId(), library.getName(), stuID);
            // A damaged book goes only to logistics, so it is neither stored here nor transported,
            // and no state-transfer line is printed.
            if (damageCheck == 1) {  // 损坏图书给后勤部
                logisticsService.maintainBooks(book, month, day);
            } else {
                System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atReader to atBorrowingLibrarian\n",
                        month, day, "B", bookID);
                // A book from another school is sent home with a transport request from
                // atBorrowingLibrarian; only this library's own books stay in administratorStore.
                if (!library.getName().equals(book.getSchoolName())) {  // 跟外校通信
                    Main.generateTransportRequest(library.getName(), book.getSchoolName(), book, "atBorrowingLibrarian");
                } else {
                    administratorStore.add(book);
                }
            }
        } else {  // 不超时，也不损坏
            System.out.printf("[2023-%02d-%02d] %s-%08d returned %s-B-%04d to borrowing and returning librarian\n",
                    month, day, library.getName(), stuID, book.getSchoolName(), bookID);
            System.out.printf("[2023-%02d-%02d] borrowing and returning librarian collected %s-%s-%04d from " +
                            "%s-%08d\n",
                    month, day, book.getSchoolName(), book.getType(), book.getId(), library.getName(), stuID);
            System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atReader to atBorrowingLibrarian\n",
                    month, day, "B", bookID);
            if (!library.getName().equals(book.getSchoolName())) {  // 跟外校通信
                Main.generateTransportRequest(library.getName(), book.getSchoolName(), book, "atBorrowingLibrarian");
            } else {
                administratorStore.add(book);
            }

        }
        // Every path returns null, so callers get no book back.
        return null;
    }

    /**
     * Only logs the punishment and the fine; no amount or reader record is kept.
     */
    public void processPunish(int stuID, int month, int day) {
        System.out.printf("[2023-%02d-%02d] %s-%08d got punished by borrowing and returning librarian\n", month, day,
                library.getName(), stuID);
        System.out.printf("[2023-%02d-%02d] borrowing and returning librarian received %s-%08d's fine\n", month, day
                , library.getName(), stuID);
    }

    public ArrayList<Book> getAdministratorStore() {
        // Returns the live list, so whatever callers change there changes the desk's store.
        return administratorStore;
    }
}
