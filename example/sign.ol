// Embeds the TwitterUtils Java service and signs the request given with --params.
type SignRequest {
    consumerKey: string
    consumerSecret: string
    tokenSecret: string
    accessToken: string
    status: string
}

interface TwitterUtilsInterface {
    RequestResponse: getSignature4Status( SignRequest )( undefined )
}

service TwitterUtils {
    inputPort Input {
        location: "local"
        interfaces: TwitterUtilsInterface
    }
    foreign java {
        class: "org.mitevan.twitter.TwitterUtils"
    }
}

service Main( request: SignRequest ) {
    embed TwitterUtils as twitter

    main {
        getSignature4Status@twitter( request )( signature )
    }
}
