package adapter;

/**
 * Maps data indexes to adapter rows and back, when header and ad rows sit between the data rows.
 */
public interface PositionMapper {

    /**
     * Data index to adapter row. Negative values pass through.
     */
    int toRealPosition(int dataPosition);

    /**
     * Adapter row to data index.
     */
    int toDataPosition(int realPosition);
}
