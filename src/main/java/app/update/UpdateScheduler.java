package app.update;

import com.gamesec.DataCollector;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @brief Update policy task scheduler
 */
public class UpdateScheduler {
    public static volatile UpdateScheduler instance = null;
    public int state = 0;
    public int intervalSeconds = 180;
    public ScheduledExecutorService executor = null;

    public static UpdateScheduler getInstance() {
        if (instance == null) {
            synchronized (UpdateScheduler.class) {
                if (instance == null) {
                    instance = new UpdateScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Start polling task to detect policy file.
     * The task first runs after 1 second,
     * then again every interval seconds.
     */
    public void startPolling(final int code){
        executor = Executors.newSingleThreadScheduledExecutor();
        //ply policy file path
        File file = new File(DataCollector.mContext.getFilesDir(), ".ply/ply.zip");
        String pathPly = file.getAbsolutePath();

        //polling task detailed.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(code==1000||code==1001){
                    state = 1;//poll task is run.
                    if (file.exists() && file.isFile()) {
                        DataCollector.PolicyTask(pathPly);
                    }
                }
            }
        };
        executor.scheduleWithFixedDelay(runnable, 1, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Stop polling task.
     */
    public void stopPolling(){
        if(executor != null){
            try{
                executor.shutdown();
                executor.awaitTermination(5, TimeUnit.SECONDS);
                state = 0;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
