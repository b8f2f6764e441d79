/* Portal stand-in: the training area of the API (GetTrainingClass, UpdateTrainingStudentup/down, GetClassUserSignList, SignInByQRCode, TrainingSignIn, DiscussList, AddDiscuss). */
package portal;

class TrainingApi {
    static void register(PortalServer server) {
    }
}
