/*
 * Queues file uploads as jobs in an SQLite table and drains them on one background thread that
 * talks to an upload service. uploadTrack and uploadFile copy the source into the work directory,
 * insert a job row, notify listeners and call connect, which starts the worker if none is running
 * and wakes any waiting one. run claims a timestamp lock file, then repeatedly takes the first
 * active job and hands it to processJob, which connects with the job's credentials, executes it,
 * and retries, backs off or fails it. The connection, credentials and retry delay are shared
 * between the worker and callers; the object's monitor guards some of these and is also what
 * backoff waits on.
 */
package app.deferred;

import access.AccessConnection;
import app.cache.AppStorage;
import app.cache.ProjectManager;
import app.device.DeviceInfo;
import app.geo.EpsgTable;
import app.jobs.JobStore;
import app.util.UrlBuilder;
import app.project.Project;
import app.runtime.AppRuntime;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.util.Log;

import com.dratalia.access.deferred.RetryException;
import com.dratalia.access.service.AccessService;
import com.dratalia.net.storage.errors.StorageException;
import com.dratalia.smartdirt.R;
import com.google.android.gms.internal.measurement.w1_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;

public final class DeferredOperationManager implements TrackingSession, Runnable {

   public static DeferredOperationManager instance;
   public final File workDir;
   public final File lockFile;
   public final AccessService context;
   public final JobStore jobStore;
   public final ArrayList pendingJobs;
   /**
    * Starts at zero for each instance and is incremented by the synchronized upload methods, one
    * per queued job.
    */
   public int nextJobId;
   /**
    * Milliseconds; reset to 10 s on a successful connect and at the start of run, doubled on each
    * TrackingException up to 15 minutes.
    */
   public long retryDelay;
   /**
    * Set by flush and cleared at the start of run; run checks it only between jobs, so a job in
    * progress still finishes.
    */
   public boolean stopRequested;
   public String clientId;
   /**
    * Cached credentials, filled from the token file in connectForJob or from another connection in
    * onConnectionChanged.
    */
   public String username;
   public String token;
   public String primaryHost;
   public String secondaryHost;
   public final Vector listeners;

   public AccessConnection connection;
   public AccessService accessService;
   /**
    * Null whenever no worker is running; connect relies on this to decide whether to start one.
    */
   public Thread uploadThread;

   public DeferredOperationManager(AccessService service, String clientTag, File operationDirectory, AccessService listener) {
      this.retryDelay = 10000L;
      this.primaryHost = "primary.uploads.example";
      this.secondaryHost = "secondary.uploads.example";
      this.listeners = new Vector();
      this.pendingJobs = new ArrayList();
      this.workDir = operationDirectory;
      // mkdir creates only the last directory, so the parent must already exist.
      if (!this.workDir.exists()) {
         this.workDir.mkdir();
      }

      this.lockFile = new File(this.workDir, "lock.dat");
      // The application label has spaces replaced by hyphens, so "My App" becomes "My-App" inside
      // the client id.
      this.clientId = w1_2.n("Android Java 2.0.17: ", DeviceInfo.getDeviceName() + ":" + clientTag + "-DeferredOperation:" + DeviceInfo.getApplicationLabel(service).replace(" ", "-"));
      this.context = service;
      this.jobStore = new JobStore(service);
      // The writable database is opened once here; insertJob and the cleanup below use this handle
      // directly.
      this.jobStore.database = ((JobDatabaseHelper) this.jobStore.dbHelper).getWritableDatabase();
      // Drop sent and deleted jobs older than a day
      String[] deleteArgs = new String[]{String.valueOf(System.currentTimeMillis() - 86400000L), "Sent", "Deleted"};
      ((SQLiteDatabase) this.jobStore.database).delete("jobs", "jobtime < ? and (status = ? or status = ?)", deleteArgs);
      this.listeners.add(listener);
      // Starting the worker at construction lets jobs still stored from an earlier run be
      // processed.
      this.connect();
   }

   /**
    * Closes any previous connection (errors ignored), opens to the primary host, and on any
    * exception tries the secondary host; every later failure clears the connection and becomes a
    * TrackingException with code 1000.
    */
   public void connectToHost(String userName, String userToken) throws TrackingException {
      if (this.connection != null) {
         try {
            this.connection.close();
         } catch (Throwable closeError) {
            Log.w("w0.f", "Error (ignored) disconnecting old connection: " + closeError.getMessage());
         }
      }

      try {
         try {
            this.connection = new AccessConnection(34015, this.clientId, this.primaryHost);
            this.connection.open();
         } catch (Exception primaryError) {
            Log.w("w0.f", "Deferred connection to primary host failed, using secondary");
            this.connection = new AccessConnection(34015, this.clientId, this.secondaryHost);
            this.connection.open();
         }

         // The token is set on the connection before login, which is given only the user name.
         this.connection.token = userToken;
         this.connection.login(userName, null);
      } catch (Exception connectError) {
         String message = "Error getting connection to Access: " + connectError.getMessage();
         Log.w("w0.f", message);
         // Leaving the field null makes the next connectForJob open a new connection.
         this.connection = null;
         throw new TrackingException(message, 1000);
      }
   }

   /**
    * If either cached credential is missing, both are reloaded from the token file. The job's own
    * user and token win; empty ones fall back to the live connection's, or to the cache when there
    * is none. A reconnect happens only when no connection exists or the credentials differ.
    * StorageException codes below 200 or from 1000 to 1004 become a TrackingException so
    * processJob backs off; others are rethrown and count as attempts, e.g. 150 or 1002 back off
    * while 404 or 1005 is rethrown.
    */
   public void connectForJob(DeferredJob job) throws StorageException {
      if (this.username == null || this.token == null) {
         String user = null;
         String token = null;
         // The token file location is stored once in a static field of AppStorage and reused
         // afterwards.
         if (AppStorage.tokenFile == null) {
            AppStorage.tokenFile = new File(AppStorage.dir(), ".token");
         }

         File tokenFile = AppStorage.tokenFile;
         if (tokenFile.exists()) {
            try {
               Properties properties = new Properties();
               FileInputStream in = new FileInputStream(tokenFile);
               properties.load(in);
               in.close();
               user = properties.getProperty("User");
               token = DeviceInfo.decodeToken(properties.getProperty("Token"));
            } catch (Exception readError) {
               // An unreadable token file leaves the missing credentials unset
            }
         }

         this.username = user;
         this.token = token;
      }

      try {
         String jobUser = job.user;
         if (jobUser == null || jobUser.equals("")) {
            jobUser = this.connection == null ? this.username : this.connection.user;
         }

         String jobToken = job.token;
         if (jobToken == null || jobToken.equals("")) {
            jobToken = this.connection == null ? this.token : this.connection.token;
         }

         String currentUser = this.connection == null ? this.username : this.connection.user;
         String currentToken = this.connection == null ? this.token : this.connection.token;
         if (this.connection == null || !jobUser.equals(currentUser) || !jobToken.equals(currentToken)) {
            this.connectToHost(jobUser, jobToken);
            this.connection.validate();
         }

         // A working connection resets the backoff to its 10 s starting value.
         this.retryDelay = 10000L;
      } catch (StorageException e) {
         if (e.code >= 200 && (e.code < 1000 || e.code > 1004)) {
            throw e;
         } else {
            throw new TrackingException(1000, "Error during network check", e);
         }
      }
   }

   /**
    * The finally block nulls the connection even when close throws, so the next job always
    * reconnects.
    */
   public void closeConnection() {
      synchronized(this) {
         try {
            if (this.connection != null) {
               this.connection.close();
            }
         } catch (Exception e) {
            Log.w("w0.f", "Ignoring error during disconnection: " + e.getMessage());
         } finally {
            this.connection = null;
         }
      }

   }

   /**
    * Listeners are called in order on the calling thread, which is the worker thread when a job is
    * running.
    */
   public void notifyProgress(DeferredJob job, double percent) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         TrackingListener listener = (TrackingListener)iterator.next();
         listener.onProgress(job, percent);
      }

   }

   /**
    * Deletes the job's control and source files (only warning if that fails), drops it from
    * pendingJobs and stores status 4; processJob executes only jobs whose stored status is 2 or 3,
    * so it will not run this one again.
    */
   public void finishJob(DeferredJob job) {
      if (job.getControlFile().exists() && !job.getControlFile().delete()) {
         Log.w("w0.f", "Can't delete control file: " + job.getControlFile());
      }

      if (job.sourceFile.exists() && !job.sourceFile.delete()) {
         Log.w("w0.f", "Can't delete source file: " + job.sourceFile);
      }

      this.pendingJobs.remove(job);
      job.status = 4;
      this.jobStore.updateJob(job);
      this.notifyProgress(job, job.progress);
   }

   /**
    * A null job is ignored; otherwise the job is marked failed and stored, then each listener gets
    * a progress callback followed by onError.
    */
   public void failJob(DeferredJob job, Exception error) {
      if (job != null) {
         Log.e("w0.f", "Unrecoverable error job: '" + job.getDescription() + "'", error);
         job.markFailed();
         this.jobStore.updateJob(job);
         this.notifyProgress(job, job.progress);
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            TrackingListener listener = (TrackingListener)iterator.next();
            listener.onError(job, error);
         }

      }
   }

   /**
    * A missing source file fails the job with code 301 and removes its row. Otherwise each attempt
    * re-reads the job by its time, so a status changed elsewhere ends the loop. RetryException
    * retries at once without using an attempt; TrackingException waits with doubling delay (10 s,
    * 20 s, 40 s… reaching 1,280 s on the seventh doubling, which is cut to 900 s); any other
    * exception uses one of five attempts.
    */
   public void processJob(DeferredJob job) {
      if (!job.sourceFile.exists()) {
         this.failJob(job, new StorageException("Missing job file", 301));
         this.jobStore.removeJob(job);
      } else {
         // Give up after five attempts
         int attemptsLeft = 5;

         while(true) {
            try {
               DeferredJob current = this.jobStore.getJobByTime(job.jobTime);
               int status = current.status;
               // A status other than 2 or 3 stops processing without marking the job failed.
               if (status != 2 && status != 3) {
                  break;
               }

               this.connectForJob(current);
               this.notifyProgress(current, 0.0);
               current.execute(this.connection, this.listeners, new EpsgTable(this, current, 25, false));
               this.finishJob(current);
               this.notifyProgress(current, 100.0);
               break;
            } catch (RetryException retry) {
               this.closeConnection();
            } catch (TrackingException e) {
               this.closeConnection();
               // Waiting on the monitor lets connect's notifyAll end the pause early when new work
               // arrives.
               synchronized(this) {
                  // Back off exponentially, capped at 15 minutes
                  this.retryDelay *= 2L;
                  if (this.retryDelay > 900000L) {
                     this.retryDelay = 900000L;
                  }

                  try {
                     Log.w("w0.f", "Pausing for " + this.retryDelay + " because: " + e.getMessage());
                     this.wait(this.retryDelay);
                  } catch (InterruptedException interruptException) {
                     Log.e("w0.f", "Interrupted exception in pause?");
                  }
               }
            } catch (Exception error) {
               --attemptsLeft;
               if (attemptsLeft <= 0) {
                  // Code 311 on the final attempt is replaced by a localized message, keeping the
                  // original exception as the cause.
                  if (error instanceof StorageException && ((StorageException)error).code == 311) {
                     String message = this.context.getString(R.string.upload_destination_refused);
                     error = new StorageException(311, message, error);
                  }

                  this.failJob(job, error);
                  this.closeConnection();
                  break;
               }

               Log.w("w0.f", "Retry due to exception: " + error);
            }
         }

      }
   }

   /**
    * Writes one row per job: notified is stored as 1 or 0, and arg1 to arg3 hold the id, name and
    * extra fields.
    */
   public void insertJob(DeferredJob job) {
      ContentValues values = new ContentValues();
      values.put("jobid", Integer.valueOf(job.jobId));
      values.put("user", job.user);
      values.put("token", job.token);
      values.put("jobtime", Long.valueOf(job.jobTime));
      values.put("type", job.type);
      values.put("status", w1_2.r(job.status));
      values.put("notified", Integer.valueOf(job.notified ? 1 : 0));
      values.put("src", job.sourceFile.getPath());
      values.put("size", Long.valueOf(job.getSize()));
      values.put("arg1", job.id);
      values.put("arg2", job.name);
      values.put("arg3", job.extra);
      ((SQLiteDatabase) this.jobStore.database).insert("jobs", null, values);
   }

   /**
    * Returns the first number in the lock file, or 0 when the file is absent or cannot be read;
    * run treats 0 as no lock.
    */
   public long readLockTime() {
      Scanner lockFileScanner = null;

      long lockTime;
      try {
         if (!this.lockFile.exists()) {
            return 0L;
         }

         lockFileScanner = new Scanner(this.lockFile);
         lockTime = lockFileScanner.nextLong();
      } catch (Throwable e) {
         Log.e("w0.f", "Error getting lock value", e);
         return 0L;
      } finally {
         if (lockFileScanner != null) {
            lockFileScanner.close();
         }

      }

      return lockTime;
   }

   /**
    * The name uses the current time, e.g. "upload12345.dat"; on a clash it becomes the time padded
    * to 20 digits plus a 3-digit counter, such as "upload00000000000000012345_001.dat", raising
    * the counter until a free name is found. The data is copied in 4096-byte chunks, and when a
    * context exists a media scan is requested both before and after the copy.
    */
   public File copyToUploads(File source) throws IOException {
      long millis = System.currentTimeMillis();
      String fileName = "upload" + millis + ".dat";
      File destFile = new File(this.workDir, fileName);

      for(int counter = 1; destFile.exists(); ++counter) {
         fileName = String.format("%s%020d_%03d%s", "upload", millis, counter, ".dat");
         destFile = new File(this.workDir, fileName);
         if (!destFile.exists()) {
            break;
         }
      }

      ProjectManager.getDefaultInstance();
      if (this.context != null) {
         MediaScannerConnection.scanFile(this.context, new String[]{destFile.getAbsolutePath()}, null, null);
      }

      FileOutputStream destStream = new FileOutputStream(destFile);
      BufferedOutputStream outputBuffer = new BufferedOutputStream(destStream);
      FileInputStream sourceStream = new FileInputStream(source);
      BufferedInputStream inputBuffer = new BufferedInputStream(sourceStream);

      byte[] buffer;
      int bytesRead;
      for(buffer = new byte[4096]; (bytesRead = inputBuffer.read(buffer)) > 0; outputBuffer.write(buffer, 0, bytesRead)) {
         ;
      }

      inputBuffer.close();
      outputBuffer.flush();
      outputBuffer.close();
      ProjectManager.getDefaultInstance();
      if (this.context == null) {
         return destFile;
      }

      MediaScannerConnection.scanFile(this.context, new String[]{destFile.getAbsolutePath()}, null, null);
      return destFile;
   }

   @Override
   public void onConnectionChanged(AccessConnection connection, Throwable error) {
      if (error == null && connection != null) {
         if (this.connection == null) {
            this.clientId = UrlBuilder.appendAndBuild(new StringBuilder(), connection.clientName, "-DeferredOperation:");
            this.username = connection.user;
            this.token = connection.token;
         }

         this.connect();
      }

   }

   @Override
   public void setSecondaryHost(String host) {
      this.secondaryHost = host;
   }

   @Override
   public synchronized void uploadTrack(File src, Project dest, String name) throws IOException {
      // The project is inserted through its string form, so a project printing as "Farm" gives
      // "/Projects/Farm/Tracks".
      String destdir = "/Projects/" + dest + "/Tracks";
      File uploadFile = this.copyToUploads(src);
      TrackJob trackJob = new TrackJob(this.nextJobId++, System.currentTimeMillis(), uploadFile, destdir, name);
      this.insertJob(trackJob);
      this.notifyProgress(trackJob, 0.0);
      this.connect();
   }

   @Override
   public synchronized void uploadFile(File src, Project dest, String path, String destName) throws IOException {
      String destdir = "/Projects/" + dest + "/" + path;
      synchronized(this) {
         File uploadFile = this.copyToUploads(src);
         UploadJob uploadJob = new UploadJob(this.nextJobId++, System.currentTimeMillis(), uploadFile, "job.upload", destdir, destName);
         this.insertJob(uploadJob);
         this.notifyProgress(uploadJob, 0.0);
         this.connect();
      }

   }

   @Override
   public void addListener(TrackingListener listener) {
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }

   }

   @Override
   public void run() {
      try {
         // Looper.prepare throws if this thread already has a Looper, so the error is only logged.
         Looper.prepare();
      } catch (Throwable e) {
         Log.d("w0.f", "Looper prepare threw an exception. Is this still needed?", e);
      }

      this.stopRequested = false;

      try {
         long currentMillis = System.currentTimeMillis();
         long lockMillis = this.readLockTime();
         if (lockMillis != 0L && lockMillis != currentMillis) {
            // A lock younger than a minute means another uploader is running
            if (currentMillis - lockMillis < 60000L) {
               return;
            }
         } else {
            try {
               PrintWriter writer = new PrintWriter(this.lockFile);
               writer.println(currentMillis);
               writer.close();
            } catch (IOException e) {
               Log.e("w0.f", "Deferred Op Mgr can not put lock!", e);
               return;
            }

            // Another uploader wrote the lock in the meantime
            if (currentMillis != this.readLockTime()) {
               return;
            }
         }

         AppRuntime.initialize();
         this.retryDelay = 10000L;

         while(!this.stopRequested) {
            // The active list is fetched again on every pass so jobs queued meanwhile are picked
            // up.
            ArrayList jobList = this.jobStore.getActiveJobs();
            DeferredJob job;
            synchronized(this) {
               if (jobList.size() == 0) {
                  break;
               }

               job = (DeferredJob)jobList.get(0);
            }

            this.processJob(job);
         }
         this.lockFile.delete();
      } catch (Throwable e) {
         Log.e("w0.f", "Uploader.run() didn't handle all exceptions", e);
      } finally {
         // Clearing the thread field lets a later connect start a fresh worker; notifyAll then
         // wakes any thread waiting on this object.
         this.uploadThread = null;
         AccessService service = this.accessService;
         if (service != null) {
            service.onUploaderStopped();
         }

         this.closeConnection();
         this.uploadThread = null;
         synchronized(this) {
            this.notifyAll();
         }
      }

   }

   @Override
   public void flush() {
      // Only sets the stop flag; the worker ends after its current job.
      this.stopRequested = true;
   }

   @Override
   public void connect() {
      if (this.uploadThread == null) {
         this.uploadThread = new Thread(this, "DeferredOperationManager");
         this.uploadThread.start();
      }

      synchronized(this) {
         this.notifyAll();
      }
   }

   @Override
   public void disconnect() { }

   @Override
   public boolean isConnected() {
      return !this.stopRequested && this.uploadThread != null && this.jobStore.getActiveJobs().size() > 0;
   }

   @Override
   public void sendPosition(PositionUpload positionUpload) {
      throw new UnsupportedOperationException("The embedded defOpMgr doesn't support position upload");
   }

   @Override
   public void removeListener(TrackingListener listener) {
      this.listeners.remove(listener);
   }
}
