/*
 * Records the outcome of processing one file: its start sector, size, an error flag and a list of
 * typed results. The expected result count is fixed at construction, then AddResult is called
 * repeatedly, silently dropping anything past that count.
 */
package Common;

import Common.Enums.ProcessedFileResultType;

import java.util.ArrayList;

public class ProcessedFile {
    private final int __TotalResultsCount;
    private final Long __Size;
    private final Long __StartSector;
    private final Boolean __WasError;
    private final ArrayList<Pair<ProcessedFileResultType, Object>> __Results;
    private int __ResultsAdded;
    
    public ProcessedFile(Long startSector, Boolean wasError, int totalResultsCount, long size) {
        __StartSector = startSector;
        __WasError = wasError;
        __Results = new ArrayList<Pair<ProcessedFileResultType, Object>>();
        __TotalResultsCount = totalResultsCount;
        __Size = size;
    }
    
    public void AddResult(ProcessedFileResultType type, Object result) {
        // With totalResultsCount 2, a third call finds __ResultsAdded at 2 and adds nothing; a
        // zero or negative total accepts none.
        if (__ResultsAdded < __TotalResultsCount) {
            __Results.add(Pair.Create(type, result));
            __ResultsAdded++;
        }
    }
    
    public Long GetStartSector() {
        return __StartSector;
    }
    
    public Long GetSize() {
        return __Size;
    }
    
    public Boolean GetWasError() {
        return __WasError;
    }
    
    /**
     * Returns the live list, so caller changes show here and bypass AddResult's count limit.
     */
    public ArrayList<Pair<ProcessedFileResultType, Object>> GetResults() {
        return __Results;
    }
}
