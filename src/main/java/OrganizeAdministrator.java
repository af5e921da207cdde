/*
 * Runs the periodic shelf arrangement. tryToSort decides from a day number whether arranging is
 * due. If it is, it either triggers a purchase step or moves every book held by the borrow-return
 * desk, the self-service machine, logistics and management back onto the library's per-id shelf
 * counts, logging each move. After that it lets the reservation administrator hand out reserved
 * books. lastSortData persists between calls, so it spaces arrangements at least three days apart.
 */
import java.util.HashMap;

public class OrganizeAdministrator {
    /**
     * Day number of the last arrangement; it starts at -2 so that day 1 already qualifies (1 -
     * (-2) = 3).
     */
    private int lastSortData;
    private ReservationAdministrator reservationAdministrator;
    private BorrowBackAdministrator borrowBackAdministrator;
    private SelfServiceMachine serviceMachine;
    private LogisticsService logisticsService;
    private ManagementService managementService;
    private Library library;
    private boolean checkFlag;

    public OrganizeAdministrator(ReservationAdministrator reservationAdministrator,
                                 BorrowBackAdministrator borrowBackAdministrator,
                                 SelfServiceMachine serviceMachine,
                                 LogisticsService logisticsService,
                                 Library library,
                                 ManagementService managementService) {
        this.lastSortData = -2;
        this.reservationAdministrator = reservationAdministrator;
        this.borrowBackAdministrator = borrowBackAdministrator;
        this.serviceMachine = serviceMachine;
        this.logisticsService = logisticsService;
        this.managementService = managementService;
        this.library = library;
        this.checkFlag = false;
    }
    
    /**
     * Due when at least three days have passed since the last arrangement, e.g. last 4, data 7
     * gives 3, so it is due.
     */
    public boolean checkSortDay(int data) {
        return data - lastSortData >= 3;
    }
    
    /**
     * The day's reservation record is cleared on every call, even when no arrangement is due.
     */
    public void tryToSort(int data, int month, int day, HashMap<Integer, Reader> readers, boolean flag) {
        reservationAdministrator.clearDayReserveRecord();
        checkFlag = checkSortDay(data);
        if (checkFlag) {
            // The purchase branch does not update lastSortData, so a later call with flag false on
            // the same day can still arrange.
            if (flag) {
                managementService.purchaseBook(month, day);
            } else {
                // The shared flag in Main keeps the arranging line to one print per day.
                if (!Main.isTodayIsChecked()) {
                    System.out.printf("[2023-%02d-%02d] arranging librarian arranged all the books\n", month, day);
                    Main.setTodayIsChecked(true);
                }
                lastSortData = data;
                HashMap<Integer, Integer> bookBInLibrary = library.getBookBInLibrary();
                HashMap<Integer, Integer> bookCInLibrary = library.getBookCInLibrary();
                // These loops use replace, which changes only ids already in the shelf maps.
                for (Book book : borrowBackAdministrator.getAdministratorStore()) {
                    bookBInLibrary.replace(book.getId(), bookBInLibrary.get(book.getId()) + 1);
                    System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atBorrowingLibrarian to atBookShelf\n"
                            , month, day, book.getType(), book.getId());
                }
                // Each store is cleared after its loop, because removing entries during the
                // for-each iteration would fail.
                borrowBackAdministrator.getAdministratorStore().clear();
                for (Book book : serviceMachine.getAdministratorStore()) {
                    bookCInLibrary.replace(book.getId(), bookCInLibrary.get(book.getId()) + 1);
                    System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atSelfServiceMachine to atBookShelf\n"
                            , month, day, book.getType(), book.getId());
                }
                serviceMachine.getAdministratorStore().clear();
                for (Book book : logisticsService.getMaintainBooks()) {
                    // Types other than "B" and "C" are only logged, not counted.
                    if (book.getType().equals("B")) {
                        bookBInLibrary.replace(book.getId(), bookBInLibrary.get(book.getId()) + 1);
                    } else if (book.getType().equals("C")) {
                        bookCInLibrary.replace(book.getId(), bookCInLibrary.get(book.getId()) + 1);
                    }
                    System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atLogisticsService to atBookShelf\n"
                            , month, day, book.getType(), book.getId());
                }
                logisticsService.getMaintainBooks().clear();
                for (Book book : managementService.getAdministratorStore()) {
                    if (book.getType().equals("B")) {
                        addHashMap(bookBInLibrary, book.getId());
                    } else {
                        addHashMap(bookCInLibrary, book.getId());
                    }
                    System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atManagementService to atBookShelf\n"
                            , month, day, book.getType(), book.getId());
                }
                managementService.getAdministratorStore().clear();
                // This runs after restocking, so reserved books can come from the shelves just
                // refilled.
                reservationAdministrator.getOrderedBook(month, day, readers);
            }
        }
    }
    
    /**
     * Increments the count for key, or inserts it with 1 if absent.
     */
    public void addHashMap(HashMap<Integer, Integer> map, int key) {
        if (map.containsKey(key)) {
            map.replace(key, map.get(key) + 1);
        } else {
            map.put(key, 1);
        }
    }


}
