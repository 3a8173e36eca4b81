/*
 * Pairs one byte buffer with a SCSI result, a data size and the bookkeeping a pool needs to lend
 * it out. A buffer is one of three kinds: a direct buffer created here, an external native buffer
 * marked by a non-negative index, or a holder of a SCSI result with no data. The manager calls
 * Allocate with an owner and a count, and each package-level Free call lowers that count until the
 * buffer returns to the Free state. SetSize keeps the data size and the byte buffer limit in step.
 * The copy, resize and shift methods synchronize on the byte buffer itself.
 */
package Common.Buffers;

import Common.Enums.SCSIResult;
import Common.Helper;
import Common.Native;
import Common.SCSIResultWithData;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

public class CopyBuffer {

    private SCSIResultWithData __SCSIResultWithData;
    private ByteBuffer __Buffer;
    /**
     * Number of valid data bytes. It starts at the full capacity and is lowered by SetSize or
     * Setup, and the copy methods restore the limit to this value afterwards.
     */
    private int __Size;

    private CopyBufferState __State = CopyBufferState.Free;

    /**
     * The manager sets this after LZ4 compression and resets it to false each time it hands the
     * buffer out.
     */
    private boolean __IsByteBufferCompressed = false;
    /**
     * Ссылка на владельца, который захватил этот буфер <p></p>
     * После освобождения буфера сбрасывается в null
     * */
    private Object __Owner;

    /**
     * Последний владелец буфера, сохраняется и после освобождения
     * */
    private Object __LastOwner;
    /**
     * Поток, в котором буфер был выделен последним
     * */
    private Thread __ThreadAllocator;

    /**
     * Number of Free calls left before the buffer becomes Free again. It is volatile, so a count
     * written by one thread is seen by the thread that frees the buffer.
     */
    private volatile int __AllocationCount;

    /**
     * Текстовая метка идентифицирующая буфер
     * */
    private String __AliasName = "";

    /**
     * Индекс внешнего (нативного) буфера, -1 для обычного буфера
     * */
    private int __ExternalIndex = -1;

    /**
     * Allocates a direct buffer of exactly copyBufferSize bytes with no SCSI result; the alias
     * stays empty unless the two-argument constructor sets it.
     */
    public CopyBuffer(int copyBufferSize) {
        if(copyBufferSize <= 0){
            throw new IllegalArgumentException("copyBufferSize <= 0");
        }
        __Buffer = ByteBuffer.allocateDirect(copyBufferSize);
        __SCSIResultWithData = null;
        __Size = copyBufferSize;
    }

    public CopyBuffer(int copyBufferSize, String p_AliasName){
        this(copyBufferSize);
        if(p_AliasName == null){
            throw new IllegalArgumentException("aliasName");
        }
        __AliasName = p_AliasName;
    }

    /**
     * Buffer that holds only a result: there is no byte buffer and the size stays 0.
     */
    public CopyBuffer(SCSIResultWithData p_Result) {
        if(p_Result == null){
            throw new IllegalArgumentException("result");
        }
        __Buffer = null;
        __SCSIResultWithData = p_Result;
    }

    /** Конструктор только с результатом SCSI, без данных */
    public CopyBuffer(SCSIResult p_SCSIResult){
        this(SCSIResultWithData.Create(p_SCSIResult, 0));
    }

    /**
     * The chained constructor first attaches an OK result with zero data, then the external buffer
     * replaces the null one and the size becomes its full capacity. Index 3 gives the alias "N3",
     * and any non-negative index makes IsNative return true.
     */
    public CopyBuffer(ByteBuffer p_ByteBuffer, int p_Index) {
        this(SCSIResult.scsiOk);

        Preconditions.checkArgument(p_Index >= 0);

        Preconditions.checkNotNull(p_ByteBuffer);

        __AliasName = "N" + Integer.toString(p_Index);
        __ExternalIndex = p_Index;
        __Buffer = p_ByteBuffer;
        __Size = __Buffer.capacity();
    }

    /**
     * The manager calls this under its lock. Example: after Allocate(2, owner), the first call
     * leaves the buffer Allocated with count 1, and the second makes it Free and clears the owner;
     * LastOwner still keeps the reference.
     */
    void Free(){
        __AllocationCount--;
        if(__AllocationCount <= 0){
            __State = CopyBufferState.Free;
            __Owner = null;
        }
    }

/* PUBLIC */

    public ByteBuffer Buffer() {
        return __Buffer;
    }

    /** Возвращает размер данных буфера */
    public int Size() {
        return __Size;
    }

    public String AliasName() {
        return __AliasName;
    }

    public final CopyBufferState State(){
        return __State;
    }

    public final SCSIResultWithData Result() {
        return __SCSIResultWithData;
    }

    /**
     * Выделить объект
     * */
    public void Allocate(int allocationCount, Object p_Owner){
        if(p_Owner == null){
            throw new IllegalArgumentException("owner");
        }
        if(allocationCount <= 0){
            throw new IllegalArgumentException("allocationCount <= 0");
        }
        __AllocationCount = allocationCount;
        __State = CopyBufferState.Allocated;
        __ThreadAllocator = Thread.currentThread();
        __Owner = p_Owner;
        __LastOwner = p_Owner;
        // A previous SetSize may have lowered the limit, so the full capacity is restored for the
        // new owner; the position is not reset here.
        if(__Buffer.limit() != __Buffer.capacity()){
            __Buffer.limit(__Buffer.capacity());
        }
    }

    /**
     * Получить данные в массив
     * */
    public void Get(byte[] byteData, int offset){
        // Reads byteData.length bytes starting at offset. The check is against Size(), and the
        // relative read is also bounded by the current limit. Example: with Size 512 and offset
        // 100, an array of 412 passes and one of 413 fails. The position is left after the last
        // byte read.
        if(byteData == null){
            throw new IllegalArgumentException("byteData");
        }
        if(byteData.length + offset > Size()){
            throw new IllegalArgumentException("byteData.length + offset > DataSize()");
        }

        __Buffer.position(offset);
        __Buffer.get(byteData);
    }

    public void SetResultAndSize(SCSIResultWithData result, int size){
        // Unlike Setup, this goes through SetSize, so the byte buffer limit also moves to size.
        __SCSIResultWithData = result;
        SetSize(size);
    }

    public void Setup(SCSIResultWithData p_SCSIResultWithData, int p_DataSize){
        // Changes only the recorded size, not the limit; any value from 0 to the capacity is
        // accepted.
        Preconditions.checkArgument(p_DataSize >= 0 && p_DataSize <= __Buffer.capacity());

        __SCSIResultWithData = p_SCSIResultWithData;
        __Size = p_DataSize;
    }

    public boolean IsFree(){
        return CopyBufferState.Free.equals(__State);
    }

    /**
     * Заполняет байты буфер, начиная с 0
     * */
    public void FillBuffer(byte[] bytes) {
        // Writes from index 0 with a relative put, so writing past the current limit raises
        // BufferOverflowException. Size and limit stay unchanged, and the position ends after the
        // last byte written.
        if(bytes == null){
            throw new IllegalArgumentException("bytes");
        }
        __Buffer.position(0);
        __Buffer.put(bytes);
    }

    public void FillBuffer(ByteBuffer p_FillBuffer) {
        Preconditions.checkNotNull(p_FillBuffer);
        // Only the source capacity is checked, not its limit or position, and the source's whole
        // capacity is copied.
        Preconditions.checkArgument(p_FillBuffer.capacity() <= __Buffer.capacity());

        // Копирование из p_FillBuffer в собственный буфер, начиная с 0
        Native.CopyBuffer(__Buffer, p_FillBuffer, 0, p_FillBuffer.capacity());
    }

    public void Fill(int start, int count, byte val){
        // Absolute puts write val at start through start+count-1 and do not move the position. For
        // example, start 8 and count 4 fill bytes 8 to 11.
        __Buffer.position(start);
        for(int i = 0; i < count; i++){
            __Buffer.put(start + i, val);
        }
    }

    @Override
    public String toString(){
        // Fields in order: alias, external index, SCSI result name, remaining allocation count,
        // allocating thread name, current owner and last owner; null values print as "null".
        return String.format("%s [%d]: %s | %d - %s - %s - %s",
                __AliasName, __ExternalIndex,
                __SCSIResultWithData == null ? "null" : __SCSIResultWithData.SCSIResult().name(),
                __AllocationCount, __ThreadAllocator == null ? "null" : __ThreadAllocator.getName(),
                __Owner == null ? "null" : __Owner,
                __LastOwner == null ? "null" : __LastOwner);
    }

    public String DataString(){
        // Reads absolute bytes 0 to 15 as signed decimal values separated by spaces, so the limit
        // must be at least 16.
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < 16; i++){
            result.append(__Buffer.get(i)).append(" ");
        }
        return result.toString();
    }

    public void SetByteBufferCompressed(boolean value) {
        __IsByteBufferCompressed = value;
    }

    public boolean IsByteBufferCompressed(){
        return __IsByteBufferCompressed;
    }

    public Object Owner(){
        return __Owner;
    }

    public Object LastOwner(){
        return __LastOwner;
    }

    /**
     * Создаёт представление HEX для p_FirstBytesCount байтов буфера
     * @param p_Offset              Смещение данных для отображения
     * @param p_FirstBytesCount     Количество байтов для отображения
     * @return HEX представление данных
     */
    public String DumpBytes(int p_Offset, int p_FirstBytesCount) {
        // Moves the position to p_Offset and reads p_FirstBytesCount bytes, leaving the position
        // just past them; the range must fit within the current limit.
        __Buffer.position(p_Offset);

        byte[] data = new byte[p_FirstBytesCount];
        __Buffer.get(data, 0, p_FirstBytesCount);

        return Helper.BytesToHexView(data);
    }

    public SCSIResult ScsiResult() {
        // A buffer with no result attached reports scsiError instead of null.
        if(__SCSIResultWithData == null){
            return SCSIResult.scsiError;
        }
        return __SCSIResultWithData.SCSIResult();
    }

    /**
     * Индекс нативного буфера
     */
    public int ExternalIndex() {
        return __ExternalIndex;
    }

    public void CopyWithTargetOffset(CopyBuffer p_Target, int p_TargetOffset, int p_Size) {
        // Copies source bytes 0 to p_Size-1 into the target starting at p_TargetOffset; offset
        // 1024 with size 512 fills target bytes 1024 to 1535. The target position is left after
        // the written data.
        Preconditions.checkArgument(p_TargetOffset >= 0 && p_TargetOffset + p_Size <= p_Target.Size());
        Preconditions.checkNotNull(p_Target);

        // Синхронизация на двух буфверах, для обеспечения корректного копирования
        // ЭТОТ ===> p_Target
        synchronized (__Buffer) {
            synchronized (p_Target.Buffer()) {
                // За нулевую позицию считаем место, куда нужно вставить данные
                p_Target.Buffer().position(p_TargetOffset);
                // Начальная позиция данных
                __Buffer.position(0);
                // Устанавливаем то как много мы должны скопировать, иначе будет максимально возможное
                __Buffer.limit(p_Size);
                // Переносим сколько нам нужно
                p_Target.Buffer().put(__Buffer);
                // Restores this buffer's limit to the data size; its position stays at p_Size.
                __Buffer.limit(__Size);
            }
        }
    }

    public void CopyWithThisOffset(CopyBuffer p_Target, int p_SourceOffset, int p_Size) {
        // Copies source bytes p_SourceOffset to p_SourceOffset+p_Size-1 into the target from index
        // 0; offset 4096 with size 512 fills target bytes 0 to 511.
        Preconditions.checkArgument(p_SourceOffset >= 0 && p_SourceOffset + p_Size <= Size());
        Preconditions.checkNotNull(p_Target);

        // Синхронизация на двух буфверах, для обеспечения корректного копирования
        // ЭТОТ ===> p_Target
        synchronized (__Buffer) {
            synchronized (p_Target.Buffer()) {
                p_Target.Buffer().position(0);
                __Buffer.position(p_SourceOffset);
                __Buffer.limit(p_SourceOffset + p_Size);
                p_Target.Buffer().put(__Buffer);
                // Restores this buffer's limit as in CopyWithTargetOffset; the position is left at
                // the end of the copied window.
                __Buffer.limit(__Size);
            }
        }
    }

    /**
     * Объем данных, полученных при транзакции
     */
    public void SetSize(int p_DataTransferredLength) {
        // Keeping __Size and the limit equal means that when the copy methods reset the limit to
        // __Size, the buffer shows exactly the transferred data.
        Preconditions.checkArgument(p_DataTransferredLength >= 0 && p_DataTransferredLength <= __Buffer.capacity());

        __Size = p_DataTransferredLength;
        synchronized (__Buffer) {
            __Buffer.limit(p_DataTransferredLength);
        }
    }

    /**
     * Метод позволяет задать используемый диапазон для байтового буфера по его емкости
     */
    public void EnsurePositionLimit(){
        // The lock is taken only when the position or limit actually differs from the full range.
        if(__Buffer.limit() != __Buffer.capacity() || __Buffer.position() != 0){
            synchronized (__Buffer){
                __Buffer.position(0);
                __Buffer.limit(__Buffer.capacity());
            }
        }
    }

    /** Проверка на внешний буфер */
    public boolean IsNative() {
        return __ExternalIndex >= 0;
    }

    /**
     * Сдвигает данные в буфере с указанной позиции на указанный размер
     */
    public void ShiftData(int p_Offset, int p_TransferSize){
        // Moves p_TransferSize bytes from p_Offset down to index 0, copying front to back, which
        // handles overlapping ranges for a non-negative p_Offset. Example: offset 100 and size 3
        // copy bytes 100, 101 and 102 into 0, 1 and 2. The limit is left at the capacity rather
        // than the data size, and the position ends at p_TransferSize.
        synchronized (__Buffer){
            __Buffer.position(0);
            __Buffer.limit(__Buffer.capacity());
            for(int i = 0; i < p_TransferSize; i++){
                __Buffer.put(__Buffer.get(i + p_Offset));
            }
        }
    }
}
