/*
 * Keeps the library's pending book reservations and turns them into loans. orderNewBook screens
 * each request against a daily cap and against duplicates, then stores it in reserveList. For B or
 * C books with no copies on record, it also asks the ManagementService to purchase one.
 * getOrderedBook later drops reservations the reader no longer needs, lends requested B or C
 * copies that are in the library, and removes the satisfied requests. setManagementService must be
 * called before any path reaches a purchase or cancellation call, because the constructor leaves
 * the service unset.
 */
import java.util.ArrayList;
import java.util.HashMap;

public class ReservationAdministrator {
    /**
     * Pending requests in arrival order; getOrderedBook serves them in this order, so earlier
     * reservations get scarce copies first.
     */
    private ArrayList<ReserveRequest> reserveList;
    private HashMap<Integer, Integer> dayReserveRecord;//记录一天内每个学生预约的次数，key为stuID，value为次数
    private Library library;
    private ManagementService managementService;
    /**
     * Reader map taken from the library at construction; getOrderedBook works on the map passed to
     * it instead.
     */
    private HashMap<Integer,Reader> readers;

    public ReservationAdministrator(Library library) {
        reserveList = new ArrayList<>();
        dayReserveRecord = new HashMap<>();
        this.library = library;
        readers = library.getReaders();
    }

    public void setManagementService(ManagementService managementService) {
        this.managementService = managementService;
    }

    /**
     * Validates and records one reservation; B and C requests that pass are counted, logged as
     * three lines and may trigger a purchase request.
     */
    public void orderNewBook(String type, int bookID, int stuID, Book bookBHaved,
                             HashMap<Integer, Book> bookCHaved,int month,int day) {
        // A reader with three counted reservations today is stopped here for any type, A included,
        // though A requests never add to the count.
        if (dayReserveRecord.containsKey(stuID) && dayReserveRecord.get(stuID) >= 3) {
            return;
        }
        // False means the reader already holds a request for the same id and type, so a repeat is
        // ignored.
        boolean flag=queryReserveList(bookID,stuID,type);
        if(!flag){//当前同学持有本书预约，返回
            return;
        }
        // A requests are stored without being counted, logged or checked against holdings.
        if (type.equals("A")) {
            reserveList.add(new ReserveRequest("A", bookID, stuID, library.getName()));
        } else if (type.equals("B")) {
            // A reader already holding any B book cannot reserve another; the request is dropped
            // without output.
            if (bookBHaved == null) {
                if (dayReserveRecord.containsKey(stuID)) {
                    dayReserveRecord.replace(stuID, dayReserveRecord.get(stuID) + 1);
                } else {
                    dayReserveRecord.put(stuID, 1);
                }
                reserveList.add(new ReserveRequest("B", bookID, stuID, library.getName()));
                System.out.printf("[2023-%02d-%02d] %s-%08d ordered %s-%s-%04d from ordering librarian\n",
                        month, day, library.getName(), stuID, library.getName(), type, bookID);
                System.out.printf("[2023-%02d-%02d] ordering librarian recorded %s-%08d's order of %s-%s-%04d\n",
                        month, day, library.getName(), stuID, library.getName(), type, bookID);
                System.out.printf("(Sequence) [2023-%02d-%02d] reservationAdministrator sends a message to library\n",
                        month, day);
                // A purchase is requested only when the library's total for this id has no entry
                // or is zero.
                if (!library.getBookBTotalHave().containsKey(bookID) || library.getBookBTotalHave().get(bookID) == 0) {
                    managementService.signPurchaseRequest(type, bookID, stuID);
                }
            }
        } else if (type.equals("C")) {
            // Only holding this exact C id blocks the request; other C ids can still be reserved.
            if (!bookCHaved.containsKey(bookID)) {
                if (dayReserveRecord.containsKey(stuID)) {
                    dayReserveRecord.replace(stuID, dayReserveRecord.get(stuID) + 1);
                } else {
                    dayReserveRecord.put(stuID, 1);
                }
                reserveList.add(new ReserveRequest("C", bookID, stuID, library.getName()));
                System.out.printf("[2023-%02d-%02d] %s-%08d ordered %s-%s-%04d from ordering librarian\n",
                        month, day, library.getName(), stuID, library.getName(), type, bookID);
                System.out.printf("[2023-%02d-%02d] ordering librarian recorded %s-%08d's order of %s-%s-%04d\n",
                        month, day, library.getName(), stuID, library.getName(), type, bookID);
                System.out.printf("(Sequence) [2023-%02d-%02d] reservationAdministrator sends a message to library\n",
                        month, day);
                if (!library.getBookCTotalHave().containsKey(bookID) || library.getBookCTotalHave().get(bookID) == 0) {
                    managementService.signPurchaseRequest(type, bookID, stuID);
                }
            }
        }
    }

    /**
     * Returns true for an empty list or when no stored request matches reader, id and type
     * together.
     */
    public boolean queryReserveList(int bookID, int stuID, String type) {
        for (ReserveRequest reserveRequest : reserveList) {
            if (reserveRequest.getReaderID() == stuID && reserveRequest.getBookID() == bookID
                    && reserveRequest.getBookType().equals(type)) {//学生不能重复预约
                return false;
            }
        }
        return true;
    }

    /**
     * Emptying the counts lets every reader place up to three counted reservations again.
     */
    public void clearDayReserveRecord() {
        dayReserveRecord.clear();
    }

    /**
     * Serves pending B and C requests from copies currently in the library; A requests are left in
     * the list untouched.
     */
    public void getOrderedBook(int month, int day, HashMap<Integer, Reader> readers) {
        //检查一下预约的人是否借的时候，已经有了!
        for (Reader reader : readers.values()) {
            // Cancels requests the reader no longer needs before any copy is handed out, so no
            // copy goes to a reader who already has it.
            checkIllegalReservation(reader);
        }
        // Served requests are collected and removed after the loop so positions in reserveList
        // don't shift while it is walked.
        ArrayList<ReserveRequest> delRequest = new ArrayList<>();
        HashMap<Integer, Integer> bookBInLibrary = library.getBookBInLibrary();
        HashMap<Integer, Integer> bookCInLibrary = library.getBookCInLibrary();
        for (int i = 0; i < reserveList.size(); i++) {
            ReserveRequest reserveRequest = reserveList.get(i);
            if (reserveRequest.getBookType().equals("B")) {
                //判断图书馆是否还有这本B书
                if (bookBInLibrary.get(reserveRequest.getBookID()) > 0 && !delRequest.contains(reserveRequest)) {
                    bookBInLibrary.replace(reserveRequest.getBookID(),
                            bookBInLibrary.get(reserveRequest.getBookID()) - 1);
                    readers.get(reserveRequest.getReaderID())
                            .getBook("B", reserveRequest.getBookID(), library.getName());
                    //记录书籍借阅的时间
                    readers.get(reserveRequest.getReaderID()).setBorrowTime(month, day, reserveRequest.getBookID(), "B");
                    System.out.printf("[2023-%02d-%02d] ordering librarian lent %s-%s-%04d to %s-%08d\n",
                            month, day, library.getName(), "B",
                            reserveRequest.getBookID(), library.getName(), reserveRequest.getReaderID());
                    library.permitBorrowFromBookShelf(month, day, reserveRequest.getBookType(), reserveRequest.getBookID());
                    System.out.printf("(Sequence) [2023-%02d-%02d] reservationAdministrator sends a message to reader\n",
                            month, day);
                    System.out.printf("[2023-%02d-%02d] %s-%08d borrowed %s-%s-%04d from ordering librarian\n",
                            month, day, library.getName(), reserveRequest.getReaderID(),
                            library.getName(), "B", reserveRequest.getBookID());
                    // Marks all of this reader's B requests, the served one included, since a
                    // reader may hold only one B book.
                    for (int j = 0; j < reserveList.size(); j++) {
                        ReserveRequest reserveRequest1 = reserveList.get(j);
                        if (reserveRequest1.getBookType().equals("B") &&
                                reserveRequest1.getReaderID() == reserveRequest.getReaderID()) {//拿到书了，这人所有的B预约需要删除
                            delRequest.add(reserveRequest1);
                        }
                    }
                }

            } else if (reserveRequest.getBookType().equals("C")) {
                //判断图书馆是否还有这本C书
                if (bookCInLibrary.get(reserveRequest.getBookID()) > 0) {
                    // Only the served C request is removed, so one reader can receive several
                    // different C books in one pass.
                    bookCInLibrary.replace(reserveRequest.getBookID(),
                            bookCInLibrary.get(reserveRequest.getBookID()) - 1);
                    readers.get(reserveRequest.getReaderID())
                            .getBook("C", reserveRequest.getBookID(), library.getName());
                    readers.get(reserveRequest.getReaderID()).setBorrowTime(month, day, reserveRequest.getBookID(), "C");
                    delRequest.add(reserveRequest);
                    printC(library, reserveRequest, month, day);
                }
            }
        }
        // remove matches by identity because ReserveRequest defines no equals; a request marked
        // twice is removed once, and the second call finds nothing.
        for (int i = 0; i < delRequest.size(); i++) {
            reserveList.remove(delRequest.get(i));
        }
    }
    /**
     * Logs a C loan and tells the library to release the copy from the shelf, in the same order as
     * the B branch.
     */
    public void printC(Library library, ReserveRequest reserveRequest, int month, int day) {
        System.out.printf("[2023-%02d-%02d] ordering librarian lent %s-%s-%04d to %s-%08d\n",
                month, day, library.getName(), "C",
                reserveRequest.getBookID(), library.getName(), reserveRequest.getReaderID());
        library.permitBorrowFromBookShelf(month, day, reserveRequest.getBookType(), reserveRequest.getBookID());
        System.out.printf("(Sequence) [2023-%02d-%02d] reservationAdministrator sends a message to reader\n",
                month, day);
        System.out.printf("[2023-%02d-%02d] %s-%08d borrowed %s-%s-%04d from ordering librarian\n",
                month, day, library.getName(), reserveRequest.getReaderID(),
                library.getName(), "C", reserveRequest.getBookID());
    }

    public void clearStuRequestForB(int stuID) {//学生拿到了B类书籍
        // Removal is deferred until after the scan for the same reason as in getOrderedBook.
        ArrayList<ReserveRequest> delRequest = new ArrayList<>();
        for (int i = 0; i < reserveList.size(); i++) {
            ReserveRequest reserveRequest = reserveList.get(i);
            if (reserveRequest.getReaderID() == stuID && reserveRequest.getBookType().equals("B")) {
                delRequest.add(reserveRequest);
                // Each dropped B request also asks the service to withdraw the purchase entry for
                // that book and reader.
                managementService.tryToUnPurchaseRequest(reserveRequest.getBookType(), reserveRequest.getBookID(), stuID);
            }
        }
        for (int i = 0; i < delRequest.size(); i++) {
            reserveList.remove(delRequest.get(i));
        }
    }

    /**
     * Appends a new request to the shared list from Main.getTodayReserve in the same way for every
     * type.
     */
    public void checkAndAddRequest(String type, int bookID, int stuID, Book bookBHaved,
                                   HashMap<Integer, Book> bookCHaved) {
        if (type.equals("B")) {
            Main.getTodayReserve().add(new ReserveRequest(type, bookID, stuID, library.getName()));
        } else {
            Main.getTodayReserve().add(new ReserveRequest(type, bookID, stuID, library.getName()));
        }
    }
    public void checkIllegalReservation(Reader reader) {//检查是否有非法预约，若有，取消预约
        int readerID = reader.getId();
        ArrayList<ReserveRequest> delRequest = new ArrayList<>();
        for (int j = 0; j < reserveList.size(); j++) {
            ReserveRequest reserveRequest = reserveList.get(j);
            // Any held B book cancels all of the reader's B requests, while a C request is
            // cancelled only when that exact C id is already held.
            if (reserveRequest.getBookType().equals("B") && reserveRequest.getReaderID() == readerID
                    && reader.getBookBHaved() != null) {//拿到书了，这人所有的B预约需要删除
                delRequest.add(reserveRequest);
                // Each cancellation also asks the service to withdraw the purchase entry for that
                // book and reader.
                managementService.tryToUnPurchaseRequest(reserveRequest.getBookType(), reserveRequest.getBookID(), readerID);
            } else if (reserveRequest.getBookType().equals("C") && reserveRequest.getReaderID() == readerID
                    && reader.getBookCHaved().containsKey(reserveRequest.getBookID())) {
                delRequest.add(reserveRequest);
                managementService.tryToUnPurchaseRequest(reserveRequest.getBookType(), reserveRequest.getBookID(), readerID);
            }
        }
        for (int i = 0; i < delRequest.size(); i++) {
            reserveList.remove(delRequest.get(i));
        }
    }
}
