/*
 * Runs one library's self-service machine: it answers availability queries and handles C-book
 * lending and returning. Each step prints event lines dated in 2023 with zero-padded ids. Lending
 * lowers the library's C count, then either records the book in the reader's map or refuses it
 * into administratorStore. Returns are checked for damage and overdue: penalties go to the
 * borrow/return administrator, damaged books go to logistics, and books from another school become
 * transport requests through Main. Reader calls queryBook before processBorrowRequestForC, which
 * relies on the count existing.
 */
import java.util.ArrayList;
import java.util.HashMap;

//自助借还机器
public class SelfServiceMachine {
    /**
     * Books held at the machine: refused lends and undamaged returns owned by this library; the
     * getter exposes this same list.
     */
    private ArrayList<Book> administratorStore;
    private Library library;
    private BorrowBackAdministrator borrowBackAdministrator;
    private LogisticsService logisticsService;
    private ReservationAdministrator reservationAdministrator;
    /**
     * Set and read only within processBorrowRequestForC.
     */
    private boolean checkFlag;
    /**
     * Holds the larger of the damage and overdue results of the latest C return.
     */
    private int stateC;

    public SelfServiceMachine(Library library, BorrowBackAdministrator borrowBackAdministrator,
                              LogisticsService logisticsService, ReservationAdministrator reservationAdministrator) {
        administratorStore = new ArrayList<>();
        this.library = library;
        this.borrowBackAdministrator = borrowBackAdministrator;
        this.logisticsService = logisticsService;
        this.reservationAdministrator = reservationAdministrator;
    }

    /**
     * The library count is lowered before the duplicate check, so a refused lend also costs a
     * copy; for example, a count of 2 becomes 1 either way. The id must be in the count map, or
     * the unboxing of get throws.
     */
    public void processBorrowRequestForC(int bookID, int month, int day, HashMap<Integer, Book> bookCHaved,
                                         Reader reader) {
        int stuID = reader.getId();
        //图书馆对应书-1
        HashMap<Integer, Integer> bookCinLibrary = library.getBookCInLibrary();
        bookCinLibrary.replace(bookID, bookCinLibrary.get(bookID) - 1);
        // A reader already holding a C book with this id is refused; the new copy goes to
        // administratorStore instead.
        checkFlag = bookCHaved.containsKey(bookID);
        if (checkFlag) {//已经借过这本书，要放到机器里
            administratorStore.add(new Book(bookID, "C", library.getName()));
            System.out.printf("[2023-%02d-%02d] self-service machine refused lending %s-%s-%04d to %s-%08d\n",
                    month, day, library.getName(), "C", bookID, library.getName(), stuID);
            System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atBookShelf to atSelfServiceMachine\n",
                    month, day, "C", bookID);
            System.out.printf("(Sequence) [2023-%02d-%02d] selfServiceMachine sends a message to reader\n", month, day);
        } else {
            // The lent copy is a new Book tagged with this library's name as its school.
            bookCHaved.put(bookID, new Book(bookID, "C", library.getName()));
            reader.setBorrowTime(month, day, bookID, "C");
            System.out.printf("[2023-%02d-%02d] self-service machine lent %s-%s-%04d to %s-%08d\n",
                    month, day, library.getName(), "C", bookID, library.getName(), stuID);
            library.permitBorrowFromBookShelf(month, day, "C", bookID);
            System.out.printf("(Sequence) [2023-%02d-%02d] selfServiceMachine sends a message to reader\n", month, day);
            // The reservation check that follows runs only after a successful lend, not after a
            // refusal.
            System.out.printf("[2023-%02d-%02d] %s-%08d borrowed %s-%s-%04d from self-service machine\n",
                    month, day, library.getName(), stuID, library.getName(), "C", bookID);
            //检查是否有冲突的预约
            reservationAdministrator.checkIllegalReservation(reader);
        }
    }


    /**
     * The book must be in both of the reader's maps, since the code reads its state and borrow day
     * without null checks. The maps are not modified here; Reader removes the entries afterwards.
     */
    public void processReturnRequestForC(int bookID, int month, int day, int stuID,
                                         HashMap<Integer, Book> bookCHaved, HashMap<Integer, Integer> bookCHaveDay) {//学生归还C暂时一次都只归还一本
        Book book = bookCHaved.get(bookID);
        int damageCheck = book.getState().ordinal();//书籍状态检验
        int overdueCheck = Main.checkIfExceedTime(Main.dataTran(month, day), bookCHaveDay.get(bookID), "C");//超期检验
        // For example, an undamaged book (0) that is overdue (1) gives 1, so the penalty branch
        // runs. Any result other than exactly 1 takes the no-penalty branch.
        stateC = Math.max(overdueCheck, damageCheck);
        if (stateC == 1) {//有损坏或逾期！
            borrowBackAdministrator.processPunish(stuID, month, day);
            System.out.printf("[2023-%02d-%02d] %s-%08d returned %s-C-%04d to self-service machine\n",
                    month, day, library.getName(), stuID, book.getSchoolName(), bookID);
            System.out.printf("[2023-%02d-%02d] self-service machine collected %s-%s-%04d from %s-%08d\n",
                    month, day, book.getSchoolName(), book.getType(),
                    book.getId(), library.getName(), stuID);
            // A damaged book goes only to logistics, even when it belongs to another school or is
            // also overdue.
            if (damageCheck == 1) {//损坏送去整理
                logisticsService.maintainBooks(book, month, day);
            } else {//逾期
                System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atReader to atSelfServiceMachine\n",
                        month, day, "C", bookID);
                //这里都是默认只能归还在本校图书馆，调用Main的还需要给图书馆进行通知转移书籍信息！
                if (!library.getName().equals(book.getSchoolName())) {
                    //生成一个任务，帮助还书
                    Main.generateTransportRequest(library.getName(), book.getSchoolName(), book, "atSelfServiceMachine");
                } else {
                    // Only books owned by this library stay at the machine; others leave through
                    // the transport request.
                    administratorStore.add(book);//直接添加到平台仓库
                }
            }
        } else {//未延误也未损坏
            System.out.printf("[2023-%02d-%02d] %s-%08d returned %s-C-%04d to self-service machine\n",
                    month, day, library.getName(), stuID, book.getSchoolName(), bookID);
            System.out.printf("[2023-%02d-%02d] self-service machine collected %s-%s-%04d from %s-%08d\n",
                    month, day, book.getSchoolName(), book.getType(),
                    book.getId(), library.getName(), stuID);
            System.out.printf("(State) [2023-%02d-%02d] %s-%04d transfers from atReader to atSelfServiceMachine\n",
                    month, day, "C", bookID);
            //调用Main的还需要给图书馆进行通知转移
            if (!library.getName().equals(book.getSchoolName())) {
                //生成一个任务，帮助还书
                Main.generateTransportRequest(library.getName(), book.getSchoolName(), book, "atSelfServiceMachine");
            } else {
                // Same routing as the overdue case, without a penalty.
                administratorStore.add(book);//直接添加到平台仓库
            }
        }
    }

    /**
     * Prints the query and reply lines on every call, then reports a book as available only if its
     * id is present with a count of at least 1. For example, a count of 0 returns false and sends
     * the reader to reservation. Any type other than "A" or "B" is looked up as C.
     */
    public boolean queryBook(String type, int bookID, int stuID, int month, int day) {
        System.out.printf("[2023-%02d-%02d] %s-%08d queried %s-%04d from self-service machine\n",
                month, day, library.getName(), stuID, type, bookID);
        System.out.printf("(Sequence) [2023-%02d-%02d] reader sends a message to selfServiceMachine\n",
                month, day);
        System.out.printf("[2023-%02d-%02d] self-service machine provided information of %s-%04d\n",
                month, day, type, bookID);
        System.out.printf("(Sequence) [2023-%02d-%02d] selfServiceMachine sends a message to reader\n",
                month, day);
        if (type.equals("A")) {
            return library.getBookAInLibrary().containsKey(bookID) &&
                    library.getBookAInLibrary().get(bookID) >= 1;

        } else if (type.equals("B")) {
            return library.getBookBInLibrary().containsKey(bookID) &&
                    library.getBookBInLibrary().get(bookID) >= 1;
        }
        return library.getBookCInLibrary().containsKey(bookID) &&
                library.getBookCInLibrary().get(bookID) >= 1;
    }

    /**
     * Returns the live list, so callers that change it change the machine's store.
     */
    public ArrayList<Book> getAdministratorStore() {
        return administratorStore;
    }
}
