/*
 * Holds one process-wide pool of copy buffers: a common set built by Configure, plus one native
 * set per port passed in to it. A negative port number selects the common set and any other number
 * selects that port's set. Allocation then repeatedly looks under __BuffersLock for the first Free
 * buffer, sleeping between tries and throwing after the attempt limit. Freeing lowers a buffer's
 * count under the same lock, either one step for a given buffer or all the way for every buffer of
 * an owner. Configure must run before allocation, and AllocateCompressedBuffer swaps a buffer for
 * an LZ4-compressed copy taken from the common set.
 */
package Common.Buffers;

import Common.AtolaLogger;
import Common.CopyBufferAllocationException;
import Common.Helper;
import Common.Native;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

public final class CopyBufferManager {

    /** Кол-во итераций задержки перед генерацией исключения на выделение */
    private static final int MAX_ALLOCATION_ATTEMPTS = 2500;
    
    private CopyBuffer[] __CommonBuffers;
    /**
     * The list index is the port number used by SearchBuffer and AllocateNativeBuffer.
     */
    private ImmutableList<CopyBuffer[]> __NativeBuffers;
    
    /**
     * Created eagerly when the class loads, so Instance needs no locking.
     */
    private static final CopyBufferManager __Instance = new CopyBufferManager();
    private static final Object __InstanceLock = new Object();
    private final Object __BuffersLock = new Object();
    
    private CopyBufferManager() {
    }
    
    private void LogAllocatedBuffers(){
        // Lists the aliases of every buffer that is not Free, for example "BUFFERS: 0, 3, N5, ",
        // with a trailing separator.
        StringBuilder text = new StringBuilder();
        for(CopyBuffer copyBuffer : __CommonBuffers){
            if(!copyBuffer.IsFree()){
                text.append(copyBuffer.AliasName()).append(", ");
            }
        }
        
        if(__NativeBuffers != null){
            for (CopyBuffer[] buffers : __NativeBuffers) {
                for (CopyBuffer buffer : buffers) {
                    if (!buffer.IsFree()) {
                        text.append(buffer.AliasName()).append(", ");
                    }
                }
            }
        }
        
        AtolaLogger.Write("BUFFERS: " + text);
    }
    
    /**
     * Выделяет доступный буфер
     */
    private CopyBuffer AllocateInternal(int allocationCount, Object p_Owner, int p_PortNumber)
            throws CopyBufferAllocationException {
        // __CommonBuffers stays null until Configure runs.
        if(__CommonBuffers == null){ /* Настройка не выполнена */
            throw new CopyBufferAllocationException("CopyBufferManager is not configured");
        }
        CopyBuffer result = null;
        
        int iteration = 0;
        while (result == null){
            if(iteration > MAX_ALLOCATION_ATTEMPTS){
                throw new CopyBufferAllocationException("CopyBuffer allocation timeout: " + Thread.currentThread().getName());
            }
            // Ищем свободный буфер
            synchronized (__BuffersLock){
                // Search and Allocate share one lock, so two threads can't both take the same Free
                // buffer. The compressed flag is cleared for the new owner.
                result = SearchBuffer(CopyBufferState.Free, p_PortNumber);
                if(result != null){
                    result.SetByteBufferCompressed(false);
                    result.Allocate(allocationCount, p_Owner);
                }
            }
            
            // Свободные буферы отсутствуют, ожидаем освобождения
            if(result == null){
                // The sleep happens outside the lock, so Free calls from other threads can proceed
                // meanwhile.
                Helper.ThreadSleep(1);
            }
            iteration++;
        }
        
        return result;
    }

    /** COPY buffer search */
    private CopyBuffer SearchBuffer(CopyBufferState p_State, int p_PortNumber){
        // The first buffer in array order with the requested state wins, so lower indices are
        // reused first.
        CopyBuffer[] targetBuffers = p_PortNumber < 0 ? __CommonBuffers : __NativeBuffers.get(p_PortNumber);
        for (CopyBuffer copyBuffer : targetBuffers) {
            if (copyBuffer.State().equals(p_State)) {
                return copyBuffer;
            }
        }
        return null;
    }
    
    /**
     * Освобождает буфер, помеченный владельцем
     * @param p_BufferToFree буфер для освобождения
     * @param p_Owner владелец
     */
    private void FreeInternal(CopyBuffer p_BufferToFree, Object p_Owner) {
        // p_BufferToFree не может быть null по логике, не проверяю
        while (p_BufferToFree.State() != CopyBufferState.Free &&
                p_Owner.equals(p_BufferToFree.Owner())) {
            // Repeats Free until the buffer is Free or stops matching the owner, which drops every
            // remaining count; a buffer allocated with count 3 takes three calls. Buffers held by
            // another owner are not touched.
            p_BufferToFree.Free();
        }
    }
    
    /**
     * Освобождает буфер
     * @param p_PoolBuffer буфер в цикле при обнаружении
     * @param p_BufferToFree выделенный буфер
     */
    private boolean FreeInternal(CopyBuffer p_PoolBuffer, CopyBuffer p_BufferToFree) {
        // CopyBuffer does not override equals, so this is an identity match; a match lowers the
        // count by one step only.
        if (p_PoolBuffer.equals(p_BufferToFree)) {
            p_BufferToFree.Free();
            return true;
        }
        return false;
    }

/* PUBLIC */

    /**
     * Возвращает единственный экземпляр CBM
     * @return Экземпляр CBM
     */
    public static CopyBufferManager Instance(){
        return __Instance;
    }
    
    /**
     * Проинициализировать
     * @param count Кол-во буферов
     * @param bufferSize размер каждого буфера в байтах
     */
    public void Configure(int count, int bufferSize, ImmutableList<CopyBuffer[]> p_NativeBuffers){
        // Each call replaces the common set: count 4 with size 65536 creates four direct 64 KiB
        // buffers named "0" to "3". The native list is stored as given.
        if(bufferSize <= 0){
            throw new IllegalArgumentException("bufferSize <= 0");
        }
        if(count <= 0){
            throw new IllegalArgumentException("count <= 0");
        }

        // Сохранение буфферов Native выделенных под работу с драйвером
        __NativeBuffers = p_NativeBuffers;

        __CommonBuffers = new CopyBuffer[count];
        for(int i = 0; i < __CommonBuffers.length; i++){
            __CommonBuffers[i] = new CopyBuffer(bufferSize, Integer.toString(i));
        }
    }
    
    public CopyBuffer AllocateCommonBuffer(int allocationCount, Object p_Owner) 
            throws CopyBufferAllocationException {
        if(allocationCount < 1){
            throw new IllegalArgumentException("allocationCount < 1");
        }
        if(p_Owner == null){
            throw new IllegalArgumentException("owner");
        }
        
        // -1 sends AllocateInternal to the common set.
        CopyBuffer result = AllocateInternal(allocationCount, p_Owner, -1);

        return result;
    }
    
    /**
     * Выделение буфера, универсальный метод логика
     * которого зависит от переданного владельца
     */
    public CopyBuffer Allocate(CopyBufferAllocatable p_Allocatable) throws CopyBufferAllocationException {
        // Either path hands out a buffer with a count of one, so a single Free returns it.
        return p_Allocatable.NativePortNumber() >= 0 ?
                AllocateNativeBuffer(1, p_Allocatable, p_Allocatable.NativePortNumber()) :
                AllocateCommonBuffer(1, p_Allocatable);
    }

    public CopyBuffer AllocateNativeBuffer(int allocationCount, Object p_Owner, int p_PortNumber)
            throws CopyBufferAllocationException {

        Preconditions.checkArgument(allocationCount > 0);

        Preconditions.checkNotNull(p_Owner);

        Preconditions.checkNotNull(__NativeBuffers);

        Preconditions.checkArgument(p_PortNumber >= 0 && p_PortNumber < __NativeBuffers.size());

        // After allocation the size and limit are set to 2097152, which SetSize accepts only if
        // the native buffer's capacity is at least that large.
        CopyBuffer result = AllocateInternal(allocationCount, p_Owner, p_PortNumber);

        // Размер данных нативного буфера: 2 МиБ
        result.SetSize(2097152);

        return result;
    }

    /**
     * Выделяет один нативный буфер для указанного порта
     */
    public CopyBuffer AllocateNativeBuffer(Object p_Owner, int p_PortNumber)
            throws CopyBufferAllocationException {
        return AllocateNativeBuffer(1, p_Owner, p_PortNumber);
    }

    /**
     * Освобождает переданный буфер
     */
    public void Free(CopyBuffer p_BufferToFree) {
        if(p_BufferToFree == null){
            throw new IllegalArgumentException("buffer");
        }

        if(p_BufferToFree.IsFree()){ /* Дублирование освобождения */
            return;
        }

        synchronized (__BuffersLock){
            // IsNative decides which pool is searched. The loop stops at the first identity match,
            // and a buffer found in no pool is left unchanged.
            if(p_BufferToFree.IsNative()){
                for (CopyBuffer[] nativeBuffers : __NativeBuffers) {
                    for (CopyBuffer poolBuffer : nativeBuffers) {
                        if(FreeInternal(poolBuffer, p_BufferToFree)){
                            return;
                        }
                    }
                }
            }else{
                for (CopyBuffer poolBuffer : __CommonBuffers) {
                    if(FreeInternal(poolBuffer, p_BufferToFree)){
                        return;
                    }
                }
            }
        }
    }

    public void FreeAll(Object p_Owner){
        if(p_Owner == null){
            throw new IllegalArgumentException("owner");
        }

        // Before Configure nothing can have been allocated, so there is nothing to free.
        if(__CommonBuffers == null){
            return;
        }

        synchronized (__BuffersLock) {
            for (CopyBuffer commonBuffer : __CommonBuffers) {
                FreeInternal(commonBuffer, p_Owner);
            }

            // The native sets are walked without a null check, so Configure must have received a
            // non-null list; the same holds in FreeAllIgnoringOwners and GetBuffersState.
            for (CopyBuffer[] nativeBuffers : __NativeBuffers) {
                for (CopyBuffer value : nativeBuffers) {
                    FreeInternal(value, p_Owner);
                }
            }
        }
    }

    public void FreeAllIgnoringOwners(){
        synchronized (__BuffersLock) {
            for (CopyBuffer commonBuffer : __CommonBuffers) {
                // Drives each buffer to Free whatever its owner and however many counts it has
                // left.
                while (commonBuffer.State() != CopyBufferState.Free) {
                    commonBuffer.Free();
                }
            }

            for (CopyBuffer[] nativeBuffers : __NativeBuffers) {
                for (CopyBuffer buffer : nativeBuffers) {
                    while (buffer.State() != CopyBufferState.Free) {
                        buffer.Free();
                    }
                }
            }
        }

        AtolaLogger.WriteInfo("All copy buffers made FREE ignoring owner");
    }

    public String GetBuffersState(){
        StringBuilder result = new StringBuilder();
        synchronized (__BuffersLock) {
            // The common set comes first, then each native set after the "--- Native ---"
            // separator.
            result.append(GetBuffersStateInternal(__CommonBuffers));
            result.append("\n--- Native ---\n\n");
            for(CopyBuffer[] bufferSet : __NativeBuffers){
                result.append(GetBuffersStateInternal(bufferSet));
            }
        }
        return result.toString();
    }

    private String GetBuffersStateInternal(CopyBuffer[] buffers){
        StringBuilder allocated = new StringBuilder();
        StringBuilder additionalInfo = new StringBuilder();

        int totalAllocated = 0;
        for(CopyBuffer buffer : buffers){
            if(buffer.State() == CopyBufferState.Allocated){
                totalAllocated++;
                allocated.append(buffer.AliasName()).append(" ");
                additionalInfo.append(buffer.toString()).append("\n\n");
            }
        }

        // Output per set is "[allocated/total] aliases" followed by the toString of each allocated
        // buffer, for example "[2/8] 0 3 " when two of eight buffers are busy.
        return String.format("[%d/%d] %s\n\n%s", totalAllocated, buffers.length,
                allocated.toString(), additionalInfo.toString());
    }
    
    public boolean IsAnyBufferAllocated(){
        boolean result = false;
        // The common set stops at the first allocated buffer. The native sets are scanned only
        // when none was found there, and only if that list exists.
        for(CopyBuffer copyBuffer : __CommonBuffers){
            if(copyBuffer.State().equals(CopyBufferState.Allocated)){
                result = true;
                break;
            }
        }
        if(!result && __NativeBuffers != null){
            for (CopyBuffer[] buffers : __NativeBuffers) {
                for (CopyBuffer buffer : buffers) {
                    result |= buffer.State().equals(CopyBufferState.Allocated);
                }
            }
        }
        return result;
    }

    /**
     * Создает сжатый буфер и освобождает несжатый <p></p>
     * Владелец уже буфера не должен высвобождать
     */
    public CopyBuffer AllocateCompressedBuffer(CopyBuffer p_BufferToCompress, Object p_Owner) throws CopyBufferAllocationException {
        if(p_Owner == null){
            throw new IllegalArgumentException("owner");
        }
        if(p_BufferToCompress == null){
            throw new IllegalArgumentException("bufferToCompress");
        }
        if(p_BufferToCompress.Buffer() == null){
            throw new IllegalArgumentException("bufferToCompress.ByteBuffer()");
        }

        // The destination comes from the common set for p_Owner and can wait and time out like any
        // other allocation.
        CopyBuffer compressed = AllocateCommonBuffer(1, p_Owner);

        int compressionPercent = 75;

        int bufferSize = p_BufferToCompress.Size();
        // The output capacity passed to the compressor is 75 percent of the data size: 1048576
        // data bytes allow at most 786432.
        int compressedBufferSize = Native.CompressBufferLZ4(p_BufferToCompress.Buffer(), bufferSize,compressed.Buffer(),bufferSize * compressionPercent / 100);

        // When the result is zero or no smaller than the data, the spare buffer is freed and the
        // caller keeps the source, marked uncompressed.
        if (compressedBufferSize == 0 || compressedBufferSize >= bufferSize) {
            // Сжатие не дало выигрыша - освобождаем буфер для сжатых данных
            Free(compressed);

            p_BufferToCompress.SetByteBufferCompressed(false);
            return p_BufferToCompress;
        }

        // The compressed buffer takes the source's SCSI result, and its size and limit become the
        // compressed length. The source is freed by one count step, so the caller then holds only
        // the returned buffer.
        compressed.SetByteBufferCompressed(true);
        compressed.SetResultAndSize(p_BufferToCompress.Result(), compressedBufferSize);
        Free(p_BufferToCompress);
        return compressed;
    }

    /**
     * Возвращает нативный буфер по его индексу
     */
    public CopyBuffer NativeBuffer(int p_NativeBufferIndex){
        // Scans every port's set for a matching external index; returns null when no native buffer
        // has it.
        Preconditions.checkArgument(p_NativeBufferIndex >= 0);

        for(int i = 0; i < __NativeBuffers.size(); i++){
            CopyBuffer[] buffers = __NativeBuffers.get(i);
            for(int j = 0; j < buffers.length; j++){
                if(buffers[j].ExternalIndex() == p_NativeBufferIndex){
                    return buffers[j];
                }
            }
        }
        return null;
    }
}
