/*
 * Keeps one library's shelf counts per book ID for types A, B and C, total owned counts and a
 * Boolean flag per ID for B and C, daily B and C records, and the readers keyed by student ID. The
 * constructor wires the logistics, reservation, borrow/return, self-service, management and
 * organizing services to this library and to each other. Getters hand out these same map objects,
 * so a caller's changes affect this library directly. Lending to another library lowers the local
 * shelf count and wraps a new Book in a transport request; the other help methods forward to the
 * reservation desk, a reader or the organizer.
 */
import java.util.HashMap;
import java.util.HashSet;

public class Library {
    //图书的ID->图书数
    private String name;
    /**
     * Book ID to copies on the shelf; type A has only this count, while B and C also track totals
     * owned and a per-ID Boolean flag.
     */
    private HashMap<Integer, Integer> bookAInLibrary = new HashMap<>();
    private HashMap<Integer, Integer> bookBTotalHave;
    private HashMap<Integer, Integer> bookBInLibrary = new HashMap<>();
    private HashMap<Integer, Boolean> bookBPermission;
    private HashMap<Integer, Integer> bookCTotalHave;
    private HashMap<Integer, Integer> bookCInLibrary = new HashMap<>();
    private HashMap<Integer, Boolean> bookCPermission;

    //每天所定的C和B
    private HashMap<Integer, HashSet<Integer>> todayBookCRecord;
    /**
     * Unlike the C record, which keeps a set of IDs per key, the B record holds a single ID per
     * key.
     */
    private HashMap<Integer, Integer> todayBookBRecord;

    private LogisticsService logisticsService;
    private ReservationAdministrator reservationAdministrator;
    private BorrowBackAdministrator borrowBackAdministrator;
    private SelfServiceMachine serviceMachine;
    private OrganizeAdministrator organizeAdministrator;
    private ManagementService managementService;

    /**
     * Keyed by student ID, as helpBorrowBooks looks readers up by stu.
     */
    private HashMap<Integer, Reader> readers;


    public Library(String name) {
        this.bookBPermission = new HashMap<>();
        this.bookCPermission = new HashMap<>();

        // Logistics is built before the borrow/return desk and the self-service machine because
        // both receive it.
        this.logisticsService = new LogisticsService(this);
        this.bookCTotalHave = new HashMap<>();
        this.bookBTotalHave =new HashMap<>();
        this.todayBookCRecord = new HashMap<>();
        this.todayBookBRecord = new HashMap<>();
        this.readers = new HashMap<>();

        this.name = name;
        this.reservationAdministrator = new ReservationAdministrator(this);
        this.borrowBackAdministrator = new BorrowBackAdministrator(this, logisticsService, reservationAdministrator);
        this.serviceMachine = new SelfServiceMachine(this, borrowBackAdministrator, logisticsService,
                reservationAdministrator);
        // Management needs the reservation desk, which already exists, so the desk gets its
        // management link afterwards on the next lines.
        this.managementService = new ManagementService(this, reservationAdministrator);
        this.organizeAdministrator = new OrganizeAdministrator(reservationAdministrator, borrowBackAdministrator,
                serviceMachine, logisticsService, this, managementService);
        reservationAdministrator.setManagementService(managementService);   // 将管理处接口传到预约处理中
    }

    public HashMap<Integer, HashSet<Integer>> getTodayBookCRecord() {
        return todayBookCRecord;
    }

    public HashMap<Integer, Integer> getTodayBookBRecord() {
        return todayBookBRecord;
    }

    public HashMap<Integer, Integer> getBookAInLibrary() {
        return bookAInLibrary;
    }

    public HashMap<Integer, Integer> getBookBInLibrary() {
        return bookBInLibrary;
    }

    public HashMap<Integer, Integer> getBookCInLibrary() {
        return bookCInLibrary;
    }

    public HashMap<Integer, Boolean> getBookBPermission() {
        return bookBPermission;
    }

    public HashMap<Integer, Boolean> getBookCPermission() {
        return bookCPermission;
    }

    public BorrowBackAdministrator getBorrowBackAdministrator() {
        return borrowBackAdministrator;
    }

    public OrganizeAdministrator getOrganizeAdministrator() {
        return organizeAdministrator;
    }

    public LogisticsService getLogisticsService() {
        return logisticsService;
    }

    public ReservationAdministrator getReservationAdministrator() {
        return reservationAdministrator;
    }

    public SelfServiceMachine getServiceMachine() {
        return serviceMachine;
    }

    public HashMap<Integer, Reader> getReaders() {
        return readers;
    }

    public String getName() {
        return name;
    }

    /**
     * This library is the lender: the B or C shelf count for bookID drops by one, and any type
     * other than "B" counts as C. The ID must already be in that shelf map, or get returns null
     * and unboxing throws. The count is not checked, so callers must make sure a copy is on the
     * shelf. The new Book carries this library's name as its school, and the request is built with
     * this library first and the borrowing library second.
     */
    public TransportBookRequest borrowBookByOtherLibrary(Library library, int bookID, String type, Reader reader) {
        if (type.equals("B")) {
            bookBInLibrary.replace(bookID, bookBInLibrary.get(bookID) - 1);
        } else {
            bookCInLibrary.replace(bookID, bookCInLibrary.get(bookID) - 1);
        }
        return new TransportBookRequest(this, library, new Book(bookID, type,
                this.getName()), reader, "atBookShelf");
    }

    public ManagementService getManagementService() {
        return managementService;
    }

    /**
     * Adds num, which may be negative, to the B or C total. An ID not seen before starts at num;
     * for example, ID 5 with num 2 gives 2, and a later call with -1 gives 1.
     */
    public void changeTotalHave(String type,int bookID, int num){
        if(type.equals("B")){
            if(bookBTotalHave.containsKey(bookID))
                bookBTotalHave.replace(bookID,bookBTotalHave.get(bookID)+num);
            else
                bookBTotalHave.put(bookID,num);
        }
        else{
            if(bookCTotalHave.containsKey(bookID))
                bookCTotalHave.replace(bookID,bookCTotalHave.get(bookID)+num);
            else
                bookCTotalHave.put(bookID,num);
        }
    }

    public HashMap<Integer, Integer> getBookBTotalHave() {
        return bookBTotalHave;
    }

    public HashMap<Integer, Integer> getBookCTotalHave() {
        return bookCTotalHave;
    }

    /**
     * Only prints the transition line and changes no counts; for example, month 3, day 7, "B", 12
     * prints "(State) [2023-03-07] B-0012 transfers from atBookShelf to atReader".
     */
    public void permitBorrowFromBookShelf(int month, int day, String type, int bookID) {
        System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atBookShelf to atReader\n", month, day,
                type, bookID);
    }

    public void helpOrderNewBook(String type, int bookID, int stuID, Book bookBHaved,
                                 HashMap<Integer, Book> bookCHaved, int month, int day) {
        this.reservationAdministrator.orderNewBook(type, bookID, stuID, bookBHaved, bookCHaved, month, day);
    }

    public void helpBorrowBooks(String bookType, int month, int day, int stu) {
        // get returns null for an unregistered student, so the borrowBook call would throw.
        Reader reader = readers.get(stu);
        reader.borrowBook(bookType, month, day);
    }

    public void helpTryToSort(int data, int month, int day, HashMap<Integer, Reader> readers, boolean flag) {
        organizeAdministrator.tryToSort(data, month, day, readers, flag);
    }


}
