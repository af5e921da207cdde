/*
 * Acts as one library's purchasing department: it prints the dispatch, receipt and lending
 * messages for inter-library shipments, keeps purchase requests until they are bought, and holds
 * purchased and returned books in a store. Shipments received with flag 1 wait in todayInBook
 * until sloveReserveRequest lends them to their readers; other shipments and purchased copies go
 * into the store, which callers reach through getAdministratorStore. purchaseBook turns the
 * pending requests into copies and then empties the request list.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManagementService {
    /**
     * Pending purchase requests: added by signPurchaseRequest, removed singly by
     * tryToUnPurchaseRequest, cleared by purchaseBook.
     */
    private ArrayList<PurchaseRequest> purchaseRecord;
    /**
     * Books held by the department; the same Book object can appear several times, one entry per
     * copy.
     */
    private ArrayList<Book> administratorStore;
    private Library library;
    /**
     * Loans received since the last sloveReserveRequest, each carrying the reader to lend to.
     */
    private ArrayList<TransportBookRequest> todayInBook;
    private ReservationAdministrator reservationAdministrator;

    public ManagementService(Library library, ReservationAdministrator reservationAdministrator) {
        this.purchaseRecord = new ArrayList<>();
        this.library = library;
        this.todayInBook = new ArrayList<>();
        this.reservationAdministrator = reservationAdministrator;
        this.administratorStore = new ArrayList<>();
    }

    /**
     * Prints under this library's name with the date passed in, which the day step sets to the
     * previous day.
     */
    public void tranSportBookOut(TransportBookRequest request, int month, int day) {
        Book book = request.getBook();
        System.out.printf("[2023-%02d-%02d] %s-%s-%04d got transported by purchasing department in %s\n", month, day,
                book.getSchoolName(), book.getType(), book.getId(), library.getName());
        System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from %s to atOtherLibrary\n", month, day, book.getType()
        , book.getId(), request.getDepartFrom());
    }

    /**
     * Flag 1 marks a loan bound for a reader; any other value puts the book in the store.
     */
    public void tranSportBookIn(TransportBookRequest request, int month, int day, int flag) {
        Book book = request.getBook();
        System.out.printf("[2023-%02d-%02d] %s-%s-%04d got received by purchasing department in %s\n", month, day,
                book.getSchoolName(), book.getType(), book.getId(), library.getName());
        System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atOtherLibrary to atManagementService\n", month, day,
                book.getType(), book.getId());
        if (flag == 1) {
            todayInBook.add(request);
        } else {
            administratorStore.add(book);
        }
    }

    /**
     * Hands each arrived book to its reader, stamps the borrow date and has the reservation
     * administrator check the reader; the reader is printed with this library's name, the
     * receiving school. Emptying the list afterwards means each loan is lent once.
     */
    public void sloveReserveRequest(int month, int day) {
        for (TransportBookRequest transportBookRequest : todayInBook) {
            Book book = transportBookRequest.getBook();
            Reader reader = transportBookRequest.getReader();
            System.out.printf("[2023-%02d-%02d] purchasing department lent %s-%s-%04d to %s-%08d\n", month, day,
                    book.getSchoolName(), book.getType(), book.getId(), library.getName(), reader.getId());
            System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atManagementService to atReader\n", month, day,
                    book.getType(), book.getId());
            System.out.printf("(Sequence) [2023-%02d-%02d] managementService sends a message to reader\n", month, day);
            System.out.printf("[2023-%02d-%02d] %s-%08d borrowed %s-%s-%04d from purchasing department\n", month, day,
                    reader.getSchoolName(), reader.getId(), book.getSchoolName(), book.getType(), book.getId());
            reader.getBook(book.getType(), book.getId(), book.getSchoolName());
            reader.setBorrowTime(month, day, book.getId(), book.getType());
            reservationAdministrator.checkIllegalReservation(reader);
        }
        todayInBook.clear();
    }

    public void signPurchaseRequest(String type, int bookID, int stuID) {
        purchaseRecord.add(new PurchaseRequest(new Book(bookID, type, library.getName()), stuID));
    }

    /**
     * Removes only the first request matching type, book ID and student ID; the break matters
     * because removing inside the for-each would make the next iteration throw
     * ConcurrentModificationException.
     */
    public void tryToUnPurchaseRequest(String type, int bookID, int stuID) {
        for (PurchaseRequest purchaseRequest : purchaseRecord) {
            if (purchaseRequest.getBook().getType().equals(type)) {
                if (purchaseRequest.getBook().getId() == bookID) {
                    if (purchaseRequest.getStuID() == stuID) {
                        purchaseRecord.remove(purchaseRequest);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each request adds one copy to the store and one to the total owned; the first request for a
     * book ID also grants lending permission and prints the purchase line. Any type other than B
     * is handled as C.
     */
    public void purchaseBook(int month, int day) {
        HashMap<Integer, Integer> bookBRecord = new HashMap<>();
        HashMap<Integer, Book> bookBMem = new HashMap<>();
        HashMap<Integer, Integer> bookCRecord = new HashMap<>();
        HashMap<Integer, Book> bookCMem = new HashMap<>();
        for (PurchaseRequest purchaseRequest : purchaseRecord) {
            Book book = purchaseRequest.getBook();
            if (book.getType().equals("B")) {
                if (bookBRecord.containsKey(book.getId())) {
                    int num = bookBRecord.get(book.getId());
                    bookBRecord.replace(book.getId(), num + 1);
                    administratorStore.add(book);
                } else {
                    bookBMem.put(book.getId(), book);
                    bookBRecord.put(book.getId(), 1);
                    library.getBookBPermission().put(book.getId(), true);
                    administratorStore.add(book);
                    System.out.printf("[2023-%02d-%02d] %s-%s-%04d got purchased by purchasing department in %s\n", month,
                            day, library.getName(), book.getType(), book.getId(), library.getName());
                }
            } else {
                if (bookCRecord.containsKey(book.getId())) {
                    int num = bookCRecord.get(book.getId());
                    bookCRecord.replace(book.getId(), num + 1);
                    administratorStore.add(book);
                } else {
                    bookCMem.put(book.getId(), book);
                    bookCRecord.put(book.getId(), 1);
                    library.getBookCPermission().put(book.getId(), true);
                    administratorStore.add(book);
                    System.out.printf("[2023-%02d-%02d] %s-%s-%04d got purchased by purchasing department in %s\n", month,
                            day, library.getName(), book.getType(), book.getId(), library.getName());
                }
            }
            library.changeTotalHave(book.getType(), book.getId(), 1);
        }
        // Tops each ID up to at least three copies: two requests for one B ID add one more. Top-up
        // copies reuse the first request's Book object and also raise the total owned.
        for (Map.Entry<Integer, Integer> entry : bookBRecord.entrySet()) {
            int num = entry.getValue();
            int bookID = entry.getKey();
            Book book = bookBMem.get(bookID);
            while (num < 3) {
                administratorStore.add(book);
                library.changeTotalHave(book.getType(), book.getId(), 1);
                num++;
            }
        }
        for (Map.Entry<Integer, Integer> entry : bookCRecord.entrySet()) {
            int num = entry.getValue();
            int bookID = entry.getKey();
            Book book = bookCMem.get(bookID);
            while (num < 3) {
                administratorStore.add(book);
                library.changeTotalHave(book.getType(), book.getId(), 1);
                num++;
            }
        }
        // All requests are consumed, including those whose IDs already reached three or more
        // copies.
        purchaseRecord.clear();
    }

    /**
     * Returns the field itself, so changes by callers affect the store.
     */
    public ArrayList<Book> getAdministratorStore() {
        return administratorStore;
    }
}
