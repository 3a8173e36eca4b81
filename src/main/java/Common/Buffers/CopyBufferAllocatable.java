package Common.Buffers;

/**
 * Владелец, для которого выделяется буфер копирования
 */
public interface CopyBufferAllocatable {
    /**
     * Номер нативного порта <p></p>
     * Отрицательное значение означает использование общих буферов
     * */
    public int NativePortNumber();
}
